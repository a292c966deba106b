/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the bandwidth meter. */
package n2;

public class p_2 {
}
