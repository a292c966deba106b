/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): one selection per renderer, a of them in b. */
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
    public final int a;
    public final TrackSelection[] b;

    public TrackSelectionArray(TrackSelection[] selections) {
        a = selections.length;
        b = selections;
    }
}
