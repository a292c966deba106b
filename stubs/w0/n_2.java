/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the renderers factory. */
package w0;

import android.content.Context;

public class n_2 {
    public int b;

    public n_2(Context context) {
    }
}
