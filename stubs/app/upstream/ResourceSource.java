package app.upstream;

import java.io.IOException;

/* Stand-in for the player engine's resource data source: only its failure type. */
public class ResourceSource {
    public static class ResourceSourceException extends IOException {
    }
}
