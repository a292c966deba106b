/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the load error policy. */
package com.google.android.exoplayer2.upstream;

public class DefaultLoadErrorHandlingPolicy {
}
