package app.upstream;

import java.io.InterruptedIOException;

/* Stand-in for the player engine's data reader: up to length bytes into buffer, or -1 at the end. */
public interface ByteReader {
    int read(byte[] buffer, int offset, int length) throws InterruptedIOException;
}
