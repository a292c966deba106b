/*
 * Unchecked exception for extraction errors that can name the session they belong to. Constructors
 * without an id store -1, and TaskRunnable fails a session only when sessionId is 0 or more.
 */
package app.oblanex;

public final class ExtractionException extends RuntimeException {
    public final int sessionId;

    public ExtractionException(String message) {
        super(message);
        this.sessionId = -1;
    }

    public ExtractionException(String message, Exception cause) {
        super(message, cause);
        this.sessionId = -1;
    }

    public ExtractionException(String message, int sessionId) {
        super(message);
        this.sessionId = sessionId;
    }

    public ExtractionException(String message, Exception cause, int sessionId) {
        super(message, cause);
        this.sessionId = sessionId;
    }
}
