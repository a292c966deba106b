package app.oblanex;

/**
 * Carries the session that failed so the extractor loop can fail and report it.
 */
public final class ExtractionException extends RuntimeException {
    public final int sessionId;

    public ExtractionException(String str) {
        super(str);
        // -1 means the error belongs to no session; the extractor loop skips failure reporting for
        // negative ids.
        this.sessionId = -1;
    }

    public ExtractionException(String str, Exception exc) {
        super(str, exc);
        this.sessionId = -1;
    }

    public ExtractionException(String str, int i) {
        super(str);
        this.sessionId = i;
    }

    public ExtractionException(String str, Exception exc, int i) {
        super(str, exc);
        this.sessionId = i;
    }
}
