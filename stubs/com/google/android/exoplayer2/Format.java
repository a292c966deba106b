/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a track format: n the MIME type, e the language, c the label. */
package com.google.android.exoplayer2;

public class Format {
    public final String n, e, c;

    public Format(String mimeType, String language, String label) {
        n = mimeType;
        e = language;
        c = label;
    }
}
