/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a track selection. */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
}
