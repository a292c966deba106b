/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a media period id. */
package com.google.android.exoplayer2.source;

public class MediaPeriodId {
    /**
     * Always false; ExoPlayer's is true for ads.
     */
    public boolean isAd() {
        return false;
    }
}
