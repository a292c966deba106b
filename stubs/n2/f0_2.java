/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a UDP data source; the stand-in player reads no data. */
package n2;

public class f0_2 implements j_2 {
    public f0_2(int maxPacketSize, int socketTimeoutMs) {
    }
}
