package app.upstream;

import java.io.IOException;

/* Stand-in for the player engine's http data source: only its failure type. */
public class HttpSource {
    public static class HttpSourceException extends IOException {
    }
}
