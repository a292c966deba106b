/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the DRM session manager provider. */
package b1;

public class c_2 {
    public j_2 b(w0.k0_2 mediaItem) {
        return new j_2();
    }
}
