/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: types only TaskRunnable names. */
package o2;

public class s_2 {
    public final Object c = new Object();
    public int d;

    public interface b_2 {
        void a(int state);
    }
}
