/* Stand-in for a part of ExoPlayer 2.x: types only TaskRunnable names. */
package com.google.android.exoplayer2.util;

public class NetworkTypeObserver {
    public final Object c = new Object();
    public int d;

    public interface Listener {
        void a(int state);
    }
}
