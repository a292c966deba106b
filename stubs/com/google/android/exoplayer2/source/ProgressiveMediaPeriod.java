/* Stand-in for a part of ExoPlayer 2.x: engine internals only TaskRunnable names. */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.extractor.SeekMap;

public class ProgressiveMediaPeriod {
    public SeekMap seekMap;
    public Object icyHeaders, listener;
    public long durationUs, length;
    public boolean isLive, prepared;
    public int dataType;

    /**
     * Empty; ExoPlayer's builds tracks and reports prepared.
     */
    public void maybeFinishPrepare() {
    }
}
