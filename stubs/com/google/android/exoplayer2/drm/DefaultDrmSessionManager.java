/* Stand-in for a part of ExoPlayer 2.x: engine internals only TaskRunnable names. */
package com.google.android.exoplayer2.drm;

import android.os.Looper;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

public class DefaultDrmSessionManager {
    public int p;
    public Looper t;
    public final List<PreacquiredSessionReference> n = new ArrayList<>();

    public Object b(Looper looper, Object eventDispatcher, Format format, boolean reportAcquisition) {
        return null;
    }

    public static class PreacquiredSessionReference {
        public DefaultDrmSessionManager this$0;
        public Object b, c;
        public boolean d;
    }
}
