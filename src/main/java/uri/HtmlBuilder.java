package uri;

/**
 * Joins text for URIs and header values.
 */
public final class HtmlBuilder {

    private HtmlBuilder() {
    }

    /** A builder holding text followed by more. */
    public static StringBuilder append(String text, String more) {
        return new StringBuilder(text).append(more);
    }

    public static StringBuilder concat(String text, String more) {
        return append(text, more);
    }
}
