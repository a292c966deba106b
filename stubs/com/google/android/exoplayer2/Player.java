/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the player listener types. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;

public interface Player {
    interface EventListener {
        default void Q(int playbackState) {
        }

        default void n(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void f(Timeline timeline, int reason) {
        }

        default void x(MediaItem mediaItem, int reason) {
        }
    }

    interface Listener extends EventListener {
        default void D(List<Cue> cues) {
        }
    }
}
