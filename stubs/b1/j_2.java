/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a DRM session manager. */
package b1;

public class j_2 {
}
