/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): audio attributes. */
package com.google.android.exoplayer2.audio;

public class AudioAttributes {
    public AudioAttributes(int contentType, int flags, int usage, int allowedCapturePolicy, Object unused) {
    }
}
