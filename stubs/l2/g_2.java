/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): mapped track info, a renderers of types b with groups c. */
package l2;

public class g_2 {
    public static class a_2 {
        public final int a;
        public final int[] b;
        public final x1.m0_2[] c;

        public a_2(int[] rendererTypes, x1.m0_2[] trackGroups) {
            a = rendererTypes.length;
            b = rendererTypes;
            c = trackGroups;
        }
    }
}
