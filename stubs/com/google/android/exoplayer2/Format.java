/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a track format. */
package com.google.android.exoplayer2;

public class Format {
    public final String sampleMimeType, language, label;

    public Format(String mimeType, String language, String label) {
        sampleMimeType = mimeType;
        this.language = language;
        this.label = label;
    }
}
