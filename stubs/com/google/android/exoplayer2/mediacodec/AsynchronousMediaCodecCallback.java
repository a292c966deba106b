/* Stand-in for a part of ExoPlayer 2.x: a countdown only TaskRunnable names. */
package com.google.android.exoplayer2.mediacodec;

public class AsynchronousMediaCodecCallback {
    public final Object lock = new Object();
    public boolean shutDown;
    public int pendingFlushCount;

    public void flushInternal() {
    }

    public void setInternalException(IllegalStateException error) {
    }
}
