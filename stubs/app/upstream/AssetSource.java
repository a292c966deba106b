package app.upstream;

import java.io.IOException;

/* Stand-in for the player engine's asset data source: only its failure type. */
public class AssetSource {
    public static class AssetSourceException extends IOException {
    }
}
