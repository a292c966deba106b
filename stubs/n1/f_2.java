/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: a countdown only TaskRunnable names. */
package n1;

public class f_2 {
    public final Object a = new Object();
    public boolean l;
    public int k;

    public void a() {
    }

    public void c(IllegalStateException error) {
    }
}
