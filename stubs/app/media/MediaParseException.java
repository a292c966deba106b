package app.media;

import java.io.IOException;

/* Stand-in for the player engine's parse failure. */
public class MediaParseException extends IOException {
    public MediaParseException(String message) {
        super(message);
    }
}
