/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the player's listener list, and the engine fields only TaskRunnable names. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaPeriodId;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayerImpl {
    final List<Player.EventListener> listeners = new ArrayList<>();
    public int pendingOperationAcks, pendingDiscontinuityReason, pendingPlayWhenReadyChangeReason, maskingWindowIndex;
    public boolean pendingDiscontinuity;
    public long maskingWindowPositionMs;
    public PlaybackInfo playbackInfo = new PlaybackInfo();
    public final List<MediaSourceHolderSnapshot> mediaSourceHolderSnapshots = new ArrayList<>();

    public void addEventListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the position unchanged; ExoPlayer adds the period's offset within its window.
     */
    public long periodPositionUsToWindowPositionUs(Timeline timeline, MediaPeriodId periodId, long positionUs) {
        return positionUs;
    }

    public void updatePlaybackInfo(PlaybackInfo info, int reason, int suppression, boolean seekProcessed, boolean discontinuity, int discontinuityReason, long positionUs, int transitionReason) {
        playbackInfo = info;
    }

    public static class MediaSourceHolderSnapshot {
        public Timeline timeline;
    }
}
