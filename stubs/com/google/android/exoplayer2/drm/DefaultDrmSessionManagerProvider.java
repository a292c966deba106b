/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the DRM session manager provider. */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.MediaItem;

public class DefaultDrmSessionManagerProvider {
    public DrmSessionManager get(MediaItem mediaItem) {
        return new DrmSessionManager();
    }
}
