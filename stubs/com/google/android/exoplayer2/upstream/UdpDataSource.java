/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a UDP data source; the stand-in player reads no data. */
package com.google.android.exoplayer2.upstream;

public class UdpDataSource implements DataSource {
    public UdpDataSource(int maxPacketSize, int socketTimeoutMs) {
    }
}
