package androidx.leanback.widget;

/* Stand-in for an obfuscated library helper: a string builder's capacity, the text's length plus room. */
public class z_2 {
    public static int a(String text, int extra) {
        return text.length() + extra;
    }
}
