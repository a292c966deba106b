/* Stand-in for a part of ExoPlayer 2.x: types only TaskRunnable names. */
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
    void onAudioDecoderReleased(String decoderName);

    class EventDispatcher {
        public AudioRendererEventListener listener;
    }
}
