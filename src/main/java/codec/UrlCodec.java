package codec;

import java.io.UnsupportedEncodingException;

/**
 * Decodes URL-encoded UTF-8 text; the same decoding as v0.UrlCodec.
 */
public class UrlCodec {

    public static String decode(String text) throws UnsupportedEncodingException {
        return v0.UrlCodec.decode(text, "UTF-8");
    }
}
