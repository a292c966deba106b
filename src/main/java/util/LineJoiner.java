package util;

/**
 * Collects text line by line.
 */
public final class LineJoiner {

    private LineJoiner() {
    }

    /** The text with the line and its line end added. */
    public static String join(String text, String line, String lineEnd) {
        return PrefKeys.combine(text, PrefKeys.combine(line, lineEnd));
    }
}
