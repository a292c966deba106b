/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a timeline of items. */
package w0;

public class m1_2 {
    final int windows;

    public m1_2(int windows) {
        this.windows = windows;
    }

    public boolean q() {
        return windows == 0;
    }
}
