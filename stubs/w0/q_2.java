/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a playback error. */
package w0;

public class q_2 extends Exception {
}
