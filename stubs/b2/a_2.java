/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a subtitle cue. */
package b2;

public class a_2 {
}
