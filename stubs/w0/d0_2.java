/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): engine internals only TaskRunnable names. */
package w0;

public class d0_2 {
    public void d(b1_2 message) throws q_2 {
    }

    public static class d_2 {
        public b0_2.Info b;
        public int c, e, g;
        public boolean d, f;
    }
}
