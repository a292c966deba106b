/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a timeline made of item timelines. */
package com.google.android.exoplayer2;

public class PlaylistTimeline extends Timeline {
    public final Timeline[] timelines;

    public PlaylistTimeline(Timeline[] items) {
        super(items.length);
        timelines = items;
    }
}
