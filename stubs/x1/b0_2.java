/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a progressive media source and its factory. */
package x1;

public class b0_2 {
    public final w0.k0_2 mediaItem;

    public b0_2(w0.k0_2 mediaItem, n2.j_2.a_2 dataSourceFactory, w0.z_2 extractors, b1.j_2 drmSessionManager, n2.u_2 loadErrorPolicy, int continueLoadingCheckIntervalBytes, Object tag) {
        this.mediaItem = mediaItem;
    }

    public void z(long durationUs, boolean seekable, boolean live) {
    }

    public static class b_2 {
        public b_2(n2.j_2.a_2 dataSourceFactory) {
        }
    }
}
