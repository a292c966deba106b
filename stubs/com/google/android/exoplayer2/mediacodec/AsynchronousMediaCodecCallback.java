/* Stand-in for a part of ExoPlayer 2.x: a countdown only TaskRunnable names. */
package com.google.android.exoplayer2.mediacodec;

public class AsynchronousMediaCodecCallback {
    public final Object a = new Object();
    public boolean l;
    public int k;

    public void a() {
    }

    public void c(IllegalStateException error) {
    }
}
