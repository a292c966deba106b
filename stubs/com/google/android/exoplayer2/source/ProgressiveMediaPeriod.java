/* Stand-in for a part of ExoPlayer 2.x: engine internals only TaskRunnable names. */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.extractor.SeekMap;

public class ProgressiveMediaPeriod {
    public SeekMap seekMap;
    public Object icyHeaders, listener;
    public long B, H;
    public boolean C, x;
    public int D;

    public void y() {
    }
}
