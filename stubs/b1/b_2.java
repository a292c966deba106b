/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: engine internals only TaskRunnable names. */
package b1;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public int p;
    public Looper t;
    public final List<e_2> n = new ArrayList<>();

    public Object b(Looper looper, Object eventDispatcher, w0.g0_2 format, boolean reportAcquisition) {
        return null;
    }

    public static class e_2 {
        public b_2 this$0;
        public Object b, c;
        public boolean d;
    }
}
