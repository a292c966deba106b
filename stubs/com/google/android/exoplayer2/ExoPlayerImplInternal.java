/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): engine internals only TaskRunnable names. */
package com.google.android.exoplayer2;

public class ExoPlayerImplInternal {
    /**
     * Does nothing; ExoPlayer hands the message to its target.
     */
    public void deliverMessage(PlayerMessage message) throws ExoPlaybackException {
    }

    public static class PlaybackInfoUpdate {
        public PlaybackInfo playbackInfo;
        public int operationAcks, discontinuityReason, playWhenReadyChangeReason;
        public boolean positionDiscontinuity, hasPlayWhenReadyChangeReason;
    }
}
