/* Stand-in for a part of ExoPlayer 2.x: engine internals only TaskRunnable names. */
package com.google.android.exoplayer2.drm;

import android.os.Looper;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

public class DefaultDrmSessionManager {
    public int prepareCallsCount;
    public Looper playbackLooper;
    public final List<PreacquiredSessionReference> preacquiredSessionReferences = new ArrayList<>();

    public Object acquireSession(Looper looper, Object eventDispatcher, Format format, boolean reportAcquisition) {
        return null;
    }

    public static class PreacquiredSessionReference {
        public DefaultDrmSessionManager this$0;
        public Object eventDispatcher, session;
        public boolean isReleased;
    }
}
