package app.upstream;

import java.io.IOException;

/* Stand-in for the player engine's file data source: only its failure type. */
public class FileSource {
    public static class FileSourceException extends IOException {
    }
}
