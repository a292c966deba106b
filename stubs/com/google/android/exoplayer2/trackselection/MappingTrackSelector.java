/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): mapped track info, a renderers of types b with groups c. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public class MappingTrackSelector {
    public static class MappedTrackInfo {
        public final int a;
        public final int[] b;
        public final TrackGroupArray[] c;

        public MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            a = rendererTypes.length;
            b = rendererTypes;
            c = trackGroups;
        }
    }
}
