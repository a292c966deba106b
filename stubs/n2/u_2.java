/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the load error policy. */
package n2;

public class u_2 {
}
