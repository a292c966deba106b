package v0;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes URL-encoded text, such as a file name taken from a URL.
 */
public class UrlCodec {

    public static String decode(String text, String encoding) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, encoding);
    }
}
