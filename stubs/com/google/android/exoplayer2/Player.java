/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the player listener types. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;

public interface Player {
    interface EventListener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onMediaItemTransition(MediaItem mediaItem, int reason) {
        }
    }

    interface Listener extends EventListener {
        default void onCues(List<Cue> cues) {
        }
    }
}
