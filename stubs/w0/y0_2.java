/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the player listener types. */
package w0;

import java.util.List;

public interface y0_2 {
    interface c_2 {
        default void Q(int playbackState) {
        }

        default void n(x1.m0_2 trackGroups, l2.i_2 trackSelections) {
        }

        default void f(m1_2 timeline, int reason) {
        }

        default void x(k0_2 mediaItem, int reason) {
        }
    }

    interface e_2 extends c_2 {
        default void D(List<b2.a_2> cues) {
        }
    }
}
