/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a progressive media source and its factory. */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

public class ProgressiveMediaSource {
    public final MediaItem mediaItem;

    public ProgressiveMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory, w0.z_2 extractors, DrmSessionManager drmSessionManager, DefaultLoadErrorHandlingPolicy loadErrorPolicy, int continueLoadingCheckIntervalBytes, Object tag) {
        this.mediaItem = mediaItem;
    }

    /**
     * Empty; ExoPlayer's publishes a new timeline on change.
     */
    public void onSourceInfoRefreshed(long durationUs, boolean seekable, boolean live) {
    }

    public static class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
