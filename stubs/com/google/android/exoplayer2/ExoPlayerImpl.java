/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the player's listener list, and the engine fields only TaskRunnable names. */
package com.google.android.exoplayer2;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayerImpl {
    final List<Player.EventListener> listeners = new ArrayList<>();
    public int w, x, z, E;
    public boolean y;
    public long F;
    public Info D;
    public final List<Holder> l = new ArrayList<>();

    public void Z(Player.EventListener listener) {
        listeners.add(listener);
    }

    public long h0(Timeline timeline, PeriodId periodId, long positionUs) {
        return positionUs;
    }

    public void o0(Info info, int reason, int suppression, boolean seekProcessed, boolean discontinuity, int discontinuityReason, long positionUs, int transitionReason) {
        D = info;
    }

    public static class Info {
        public Timeline a;
        public PeriodId b;
        public long d, s;
    }

    public static class PeriodId {
        public boolean a() {
            return false;
        }
    }

    public static class Holder {
        public Timeline b;
    }
}
