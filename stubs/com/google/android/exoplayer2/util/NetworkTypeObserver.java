/* Stand-in for a part of ExoPlayer 2.x: types only TaskRunnable names. */
package com.google.android.exoplayer2.util;

public class NetworkTypeObserver {
    public final Object networkTypeLock = new Object();
    public int networkType;

    public interface Listener {
        void onNetworkTypeChanged(int networkType);
    }
}
