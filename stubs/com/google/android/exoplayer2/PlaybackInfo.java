/*
 * Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the playback information.
 * isLoading stays false: the stand-in never waits for data.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaPeriodId;

public class PlaybackInfo {
    public Timeline timeline;
    public MediaPeriodId periodId;
    public long discontinuityStartPositionUs, positionUs;
    public boolean isLoading;
}
