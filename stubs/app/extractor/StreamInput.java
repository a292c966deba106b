/* Stand-in for the player engine's extractor input: its read position, and peeking ahead of it. */
package app.extractor;

import java.io.EOFException;
import java.io.InterruptedIOException;

public interface StreamInput {
    long getPosition();

    void peekFully(byte[] target, int offset, int length) throws EOFException, InterruptedIOException;
}
