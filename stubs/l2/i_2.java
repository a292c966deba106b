/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): one selection per renderer, a of them in b. */
package l2;

public class i_2 {
    public final int a;
    public final h_2[] b;

    public i_2(h_2[] selections) {
        a = selections.length;
        b = selections;
    }
}
