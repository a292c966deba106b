/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a DRM session manager. */
package com.google.android.exoplayer2.drm;

public class DrmSessionManager {
}
