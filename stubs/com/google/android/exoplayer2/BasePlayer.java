/* Stand-in for ExoPlayer 2.x's base player, the type the playback controller reads: see SimpleExoPlayer. */
package com.google.android.exoplayer2;

public abstract class BasePlayer {
    public abstract boolean isPlaying();
}
