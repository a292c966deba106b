/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): audio attributes. */
package y0;

public class e_2 {
    public e_2(int contentType, int flags, int usage, int allowedCapturePolicy, Object unused) {
    }
}
