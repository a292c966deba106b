/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the player's listener list, and the engine fields only TaskRunnable names. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaPeriodId;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayerImpl {
    final List<Player.EventListener> listeners = new ArrayList<>();
    public int w, x, z, E;
    public boolean y;
    public long F;
    public PlaybackInfo playbackInfo = new PlaybackInfo();
    public final List<MediaSourceHolderSnapshot> mediaSourceHolderSnapshots = new ArrayList<>();

    public void addEventListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public long h0(Timeline timeline, MediaPeriodId periodId, long positionUs) {
        return positionUs;
    }

    public void o0(PlaybackInfo info, int reason, int suppression, boolean seekProcessed, boolean discontinuity, int discontinuityReason, long positionUs, int transitionReason) {
        playbackInfo = info;
    }

    public static class MediaSourceHolderSnapshot {
        public Timeline timeline;
    }
}
