/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: its error log. */
package o2;

public class o_2 {
    public static void b(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
