/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: engine internals only TaskRunnable names. */
package x1;

public class a0_2 {
    public c1.w_2 A;
    public Object t, i;
    public long B, H;
    public boolean C, x;
    public int D;

    public void y() {
    }
}
