/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a track group, its formats in d. */
package x1;

public class l0_2 {
    public final w0.g0_2[] d;

    public l0_2(w0.g0_2... formats) {
        d = formats;
    }
}
