/* Stand-in for the player engine's error when no extractor reads a stream: the message and the stream's uri. */
package app.source;

import android.net.Uri;

import app.media.MediaParseException;

public class UnrecognizedFormatException extends MediaParseException {
    public final Uri uri;

    public UnrecognizedFormatException(String message, Uri uri) {
        super(message);
        this.uri = uri;
    }
}
