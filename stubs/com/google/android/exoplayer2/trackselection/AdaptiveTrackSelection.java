/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the track selection factory. */
package com.google.android.exoplayer2.trackselection;

public class AdaptiveTrackSelection {
    public static class Factory {
    }
}
