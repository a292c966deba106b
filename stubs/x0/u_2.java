/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the analytics listener and its event time. */
package x0;

public interface u_2 {
    /** The player moved to another item: reason 1 automatic, 2 seek, 3 new playlist. */
    default void i(a_2 eventTime, w0.k0_2 mediaItem, int reason) {
    }

    class a_2 {
    }
}
