/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a track selection. */
package l2;

public interface h_2 {
}
