package app.upstream;

import java.io.IOException;

/* Stand-in for the player engine's udp data source: only its failure type. */
public class UdpSource {
    public static class UdpSourceException extends IOException {
    }
}
