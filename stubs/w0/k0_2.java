/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a media item, its builder and side-loaded subtitles. */
package w0;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class k0_2 {
    public final Properties b;

    k0_2(c_2 builder) {
        b = new Properties(builder.uri, builder.subtitles);
    }

    public static k0_2 b(Uri uri) {
        c_2 builder = new c_2();
        builder.uri = uri;
        return builder.a();
    }

    public static final class Properties {
        public final Uri uri;
        public final List<h_2> subtitles;
        /** The tag: none is set. */
        public Object h;

        Properties(Uri uri, List<h_2> subtitles) {
            this.uri = uri;
            this.subtitles = subtitles;
        }
    }

    /** The builder: a the media id, c the MIME type. */
    public static final class c_2 {
        public String a;
        public String c;
        Uri uri;
        List<h_2> subtitles = Collections.emptyList();

        public c_2 d(String uri) {
            this.uri = uri == null ? null : Uri.parse(uri);
            return this;
        }

        public c_2 c(List<h_2> subtitles) {
            this.subtitles = new ArrayList<>(subtitles);
            return this;
        }

        public k0_2 a() {
            return new k0_2(this);
        }
    }

    public static final class h_2 {
        public final String mimeType, language;

        public h_2(Uri uri, String mimeType, String language) {
            this.mimeType = mimeType;
            this.language = language;
        }
    }
}
