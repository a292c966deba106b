/* Stand-in for the player engine's extractor: tells by peeking whether it reads a stream, then starts writing to its output. */
package app.extractor;

import app.media.MediaParseException;

import java.io.EOFException;
import java.io.InterruptedIOException;

public interface StreamExtractor {
    boolean sniff(StreamInput input) throws EOFException, InterruptedIOException, MediaParseException;

    void init(OutputSink output);
}
