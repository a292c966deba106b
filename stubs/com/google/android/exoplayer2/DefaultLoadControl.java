/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the load control and its buffer checks. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl {
    /**
     * Ignores every argument; ExoPlayer validates them.
     */
    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTime, int backBufferMs, boolean retainBackBuffer) {
    }

    public static void assertGreaterOrEqual(int value, int min, String name, String minName) {
        if (value < min) throw new IllegalArgumentException(name + " cannot be less than " + minName);
    }
}
