/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: a type only TaskRunnable names. */
package x1;

public class r_2 {
    public static class a_2 {
    }
}
