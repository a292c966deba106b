/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): track groups, c of them in d. */
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
    public final int c;
    public final TrackGroup[] d;

    public TrackGroupArray(TrackGroup... groups) {
        c = groups.length;
        d = groups;
    }
}
