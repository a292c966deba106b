/* Stand-in for a part of ExoPlayer 2.x: a surface holder only TaskRunnable names. */
package com.google.android.exoplayer2.video.spherical;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class SphericalGLSurfaceView {
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public final List<VideoSurfaceListener> videoSurfaceListeners = new ArrayList<>();

    public interface VideoSurfaceListener {
        void onVideoSurfaceCreated(Surface surface);
    }
}
