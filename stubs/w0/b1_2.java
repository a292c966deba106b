/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a player message. */
package w0;

public class b1_2 {
}
