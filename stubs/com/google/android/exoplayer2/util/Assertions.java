/* Stand-in for a part of ExoPlayer 2.x: its assertions. */
package com.google.android.exoplayer2.util;

public class Assertions {
    public static void checkState(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
