/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a player message. */
package com.google.android.exoplayer2;

public class PlayerMessage {
}
