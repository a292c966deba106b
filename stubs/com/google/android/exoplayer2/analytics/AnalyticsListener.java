/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the analytics listener and its event time. */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.MediaItem;

public interface AnalyticsListener {
    /** The player moved to another item: reason 1 automatic, 2 seek, 3 new playlist. */
    default void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int reason) {
    }

    class EventTime {
    }
}
