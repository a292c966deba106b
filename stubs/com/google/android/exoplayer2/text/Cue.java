/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a subtitle cue. */
package com.google.android.exoplayer2.text;

public class Cue {
}
