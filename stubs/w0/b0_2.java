/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the player's listener list, and the engine fields only TaskRunnable names. */
package w0;

import java.util.ArrayList;
import java.util.List;

public class b0_2 {
    final List<y0_2.c_2> listeners = new ArrayList<>();
    public int w, x, z, E;
    public boolean y;
    public long F;
    public Info D;
    public final List<Holder> l = new ArrayList<>();

    public void Z(y0_2.c_2 listener) {
        listeners.add(listener);
    }

    public long h0(m1_2 timeline, PeriodId periodId, long positionUs) {
        return positionUs;
    }

    public void o0(Info info, int reason, int suppression, boolean seekProcessed, boolean discontinuity, int discontinuityReason, long positionUs, int transitionReason) {
        D = info;
    }

    public static class Info {
        public m1_2 a;
        public PeriodId b;
        public long d, s;
    }

    public static class PeriodId {
        public boolean a() {
            return false;
        }
    }

    public static class Holder {
        public m1_2 b;
    }
}
