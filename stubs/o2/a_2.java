/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: its assertions. */
package o2;

public class a_2 {
    public static void d(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
