/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a track group, its formats in d. */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public class TrackGroup {
    public final Format[] d;

    public TrackGroup(Format... formats) {
        d = formats;
    }
}
