/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a timeline made of item timelines. */
package w0;

public class c1_2 extends m1_2 {
    public final m1_2[] i;

    public c1_2(m1_2[] items) {
        super(items.length);
        i = items;
    }
}
