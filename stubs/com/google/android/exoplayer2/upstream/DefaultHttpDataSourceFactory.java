/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the HTTP data source factory. */
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory {
}
