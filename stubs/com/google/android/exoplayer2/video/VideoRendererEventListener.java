/* Stand-in for a part of ExoPlayer 2.x: types only TaskRunnable names. */
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
    void b(VideoSize result);

    void j(String text);

    void P(Exception error);

    class EventDispatcher {
        public VideoRendererEventListener b;
    }
}
