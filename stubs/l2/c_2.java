/*
 * Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the track selector. c is
 * the mapped track info the player sets when tracks change; the parameters and their builder keep
 * nothing, since the stand-in has no tracks to choose between.
 */
package l2;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public class c_2 {
    public g_2.a_2 c;
    public final AtomicReference<d_2> e = new AtomicReference<>(new d_2());

    public c_2(Context context, a_2.b_2 trackSelectionFactory) {
    }

    public void h(e_2 parametersBuilder) {
        e.set(parametersBuilder.d());
    }

    public static class d_2 {
    }

    public static class e_2 {
        public e_2(Context context) {
        }

        public e_2(d_2 parameters, Object unused) {
        }

        public d_2 d() {
            return new d_2();
        }

        public e_2 e(int rendererIndex) {
            return this;
        }

        public e_2 g(int rendererIndex, boolean disabled) {
            return this;
        }

        public e_2 h(int rendererIndex, x1.m0_2 trackGroups, f_2 override) {
            return this;
        }
    }

    public static class f_2 {
        public f_2(int groupIndex, int[] tracks) {
        }
    }
}
