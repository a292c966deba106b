/* Stand-in for a part of ExoPlayer 2.x: types only TaskRunnable names. */
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
    void onVideoSizeChanged(VideoSize videoSize);

    void onVideoDecoderReleased(String decoderName);

    void onVideoCodecError(Exception videoCodecError);

    class EventDispatcher {
        public VideoRendererEventListener listener;
    }
}
