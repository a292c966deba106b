/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): track groups. */
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
    public final int length;
    public final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... groups) {
        length = groups.length;
        trackGroups = groups;
    }
}
