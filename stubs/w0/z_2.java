/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see SimpleExoPlayer): the extractors of a progressive source. */
package w0;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

public class z_2 {
    public z_2(DefaultExtractorsFactory extractorsFactory) {
    }
}
