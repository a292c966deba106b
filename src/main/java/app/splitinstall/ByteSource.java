/*
 * Closeable byte source that reports its length and opens a stream over a range.
 */
package app.splitinstall;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public abstract class ByteSource implements Closeable {
    public abstract long length();

    public abstract InputStream openStream(long start, long size) throws IOException;
}
