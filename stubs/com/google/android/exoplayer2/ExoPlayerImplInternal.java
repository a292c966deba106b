/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): engine internals only TaskRunnable names. */
package com.google.android.exoplayer2;

public class ExoPlayerImplInternal {
    public void d(PlayerMessage message) throws ExoPlaybackException {
    }

    public static class PlaybackInfoUpdate {
        public PlaybackInfo b;
        public int c, e, g;
        public boolean d, f;
    }
}
