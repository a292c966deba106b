/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a track format: n the MIME type, e the language, c the label. */
package w0;

public class g0_2 {
    public final String n, e, c;

    public g0_2(String mimeType, String language, String label) {
        n = mimeType;
        e = language;
        c = label;
    }
}
