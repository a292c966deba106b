/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the track selection factory. */
package l2;

public class a_2 {
    public static class b_2 {
    }
}
