/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the extractors factory. */
package c1;

public class g_2 {
    public boolean b;
}
