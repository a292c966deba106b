package uri;

/**
 * Joins text for URIs and header values.
 */
public final class TextBuilder {

    private TextBuilder() {
    }

    /** A builder holding text followed by more. */
    public static StringBuilder append(String text, String more) {
        // A null text throws NullPointerException, while a null more is appended as the four
        // letters "null".
        return new StringBuilder(text).append(more);
    }
}
