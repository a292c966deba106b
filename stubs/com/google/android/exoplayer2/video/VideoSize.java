/* Stand-in for a part of ExoPlayer 2.x: a type only TaskRunnable names. */
package com.google.android.exoplayer2.video;

public class VideoSize {
}
