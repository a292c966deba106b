/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): mapped track info, the renderers' track types and track groups. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public class MappingTrackSelector {
    public static class MappedTrackInfo {
        public final int rendererCount;
        public final int[] rendererTrackTypes;
        public final TrackGroupArray[] rendererTrackGroups;

        public MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            rendererCount = rendererTypes.length;
            rendererTrackTypes = rendererTypes;
            rendererTrackGroups = trackGroups;
        }
    }
}
