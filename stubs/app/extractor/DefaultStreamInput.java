/* Stand-in for the player engine's extractor input: a reader from a start position, with the peeked bytes kept and peekPosition counting into them. */
package app.extractor;

import app.upstream.ByteReader;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.util.Arrays;

public class DefaultStreamInput implements StreamInput {
    public final ByteReader reader;
    public final long length;
    public long position;
    public int peekPosition;
    private byte[] peeked = new byte[0];

    public DefaultStreamInput(ByteReader reader, long position, long length) {
        this.reader = reader;
        this.position = position;
        this.length = length;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void peekFully(byte[] target, int offset, int count) throws EOFException, InterruptedIOException {
        int end = peekPosition + count;
        if (end > peeked.length) {
            int filled = peeked.length;
            peeked = Arrays.copyOf(peeked, end);
            while (filled < end) {
                int n = reader.read(peeked, filled, end - filled);
                if (n < 0) {
                    peeked = Arrays.copyOf(peeked, filled);
                    throw new EOFException();
                }
                filled += n;
            }
        }
        System.arraycopy(peeked, peekPosition, target, offset, count);
        peekPosition = end;
    }
}
