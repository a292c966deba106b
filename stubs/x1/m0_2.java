/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): track groups, c of them in d. */
package x1;

public class m0_2 {
    public final int c;
    public final l0_2[] d;

    public m0_2(l0_2... groups) {
        c = groups.length;
        d = groups;
    }
}
