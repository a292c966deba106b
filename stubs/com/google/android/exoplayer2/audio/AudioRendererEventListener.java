/* Stand-in for a part of ExoPlayer 2.x: types only TaskRunnable names. */
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
    void V(String text);

    class EventDispatcher {
        public AudioRendererEventListener b;
    }
}
