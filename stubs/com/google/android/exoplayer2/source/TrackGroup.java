/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a track group. */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public class TrackGroup {
    public final Format[] formats;

    /**
     * No check here; ExoPlayer rejects an empty format list.
     */
    public TrackGroup(Format... formats) {
        this.formats = formats;
    }
}
