/*
 * Presents a window of another byte source: both bounds are clamped to the source's length at
 * construction, and openStream takes offsets relative to the window and stops at its end.
 */
package app.splitinstall;

import java.io.IOException;
import java.io.InputStream;

public final class BoundedByteSource extends ByteSource {
    public final long end;
    public final long start;
    public final ByteSource source;

    public BoundedByteSource(ByteSource source, long start, long length) {
        this.source = source;
        this.start = clampOffset(start);
        // With a 100-byte source, start 90 and length 20 give end clamp(110) = 100, so length() is
        // 10.
        this.end = clampOffset(this.start + length);
    }

    @Override
    public final long length() {
        return this.end - this.start;
    }

    @Override
    public final InputStream openStream(long start, long length) throws IOException {
        long offset = clampOffset(this.start + start);
        long end = Math.min(clampOffset(length + offset), this.end);
        return this.source.openStream(offset, end - offset);
    }

    /** Clamps an offset to the range of the underlying source. */
    public final long clampOffset(long offset) {
        return offset < 0 ? 0 : offset > this.source.length() ? this.source.length() : offset;
    }

    @Override
    public final void close() {
    }
}
