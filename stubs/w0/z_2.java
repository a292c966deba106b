/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the extractors of a progressive source. */
package w0;

public class z_2 {
    public z_2(c1.g_2 extractorsFactory) {
    }
}
