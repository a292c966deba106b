package app.upstream;

import java.io.IOException;

/* Stand-in for the player engine's content data source: only its failure type. */
public class ContentSource {
    public static class ContentSourceException extends IOException {
    }
}
