/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the extractors factory. */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
    public boolean constantBitrateSeekingEnabled;
}
