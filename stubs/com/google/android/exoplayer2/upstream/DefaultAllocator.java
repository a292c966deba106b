/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the allocator. */
package com.google.android.exoplayer2.upstream;

public class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int segmentSize) {
    }
}
