/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): one selection per renderer. */
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
    public final int length;
    public final TrackSelection[] trackSelections;

    public TrackSelectionArray(TrackSelection[] selections) {
        length = selections.length;
        trackSelections = selections;
    }
}
