/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a playback error. */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
}
