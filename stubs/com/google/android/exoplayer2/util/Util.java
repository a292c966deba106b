/* Stand-in for a part of ExoPlayer 2.x: the platform's SDK level. */
package com.google.android.exoplayer2.util;

public class Util {
    public static final int SDK_INT = android.os.Build.VERSION.SDK_INT;
}
