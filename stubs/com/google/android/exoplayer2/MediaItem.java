/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a media item, its builder and side-loaded subtitles. */
package com.google.android.exoplayer2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaItem {
    public final PlaybackProperties playbackProperties;

    MediaItem(Builder builder) {
        // Always built; ExoPlayer leaves it null when there is no uri.
        playbackProperties = new PlaybackProperties(builder.uri, builder.subtitles);
    }

    public static MediaItem fromUri(Uri uri) {
        Builder builder = new Builder();
        builder.uri = uri;
        return builder.build();
    }

    public static final class PlaybackProperties {
        public final Uri uri;
        public final List<Subtitle> subtitles;
        /** None is set. */
        public Object tag;

        PlaybackProperties(Uri uri, List<Subtitle> subtitles) {
            this.uri = uri;
            this.subtitles = subtitles;
        }
    }

    public static final class Builder {
        public String mediaId;
        public String mimeType;
        Uri uri;
        List<Subtitle> subtitles = Collections.emptyList();

        public Builder setUri(String uri) {
            this.uri = uri == null ? null : Uri.parse(uri);
            return this;
        }

        public Builder setSubtitles(List<Subtitle> subtitles) {
            this.subtitles = new ArrayList<>(subtitles);
            return this;
        }

        public MediaItem build() {
            return new MediaItem(this);
        }
    }

    public static final class Subtitle {
        public final String mimeType, language;

        /**
         * Drops the uri, which ExoPlayer's Subtitle keeps.
         */
        public Subtitle(Uri uri, String mimeType, String language) {
            this.mimeType = mimeType;
            this.language = language;
        }
    }
}
