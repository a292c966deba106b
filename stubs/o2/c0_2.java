/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: a is the platform's SDK level. */
package o2;

public class c0_2 {
    public static final int a = android.os.Build.VERSION.SDK_INT;
}
