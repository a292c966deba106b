/*
 * Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the playback information, a the
 * timeline, b the period id, d and s positions. isLoading stays false: the stand-in never waits
 * for data.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaPeriodId;

public class PlaybackInfo {
    public Timeline a;
    public MediaPeriodId b;
    public long d, s;
    public boolean isLoading;
}
