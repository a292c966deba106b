/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the allocator. */
package n2;

public class n_2 {
    public n_2(boolean trimOnReset, int segmentSize) {
    }
}
