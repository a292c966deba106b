/* Stand-in for a part of ExoPlayer 2.x: its error log. */
package com.google.android.exoplayer2.util;

public class Log {
    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
