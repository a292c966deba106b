package app.audioplayer;

import android.util.Log;

/**
 * Logs an exception under a tag, after the context the caller gives.
 */
public class ErrorLogger {

    public static void log(Exception ex, StringBuilder context, String tag) {
        // This appends to the caller's builder, so the builder keeps the ": exception" suffix
        // afterwards.
        Log.e(tag, context.append(": ").append(ex).toString());
    }
}
