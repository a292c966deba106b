package app.util;

/* Stand-in for the player engine's checks. */
public class Checks {
    public static void checkState(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
