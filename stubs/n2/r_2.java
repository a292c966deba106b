/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the default data source factory; the stand-in player reads no data. */
package n2;

import android.content.Context;

public class r_2 implements j_2.a_2 {
    public r_2(Context context) {
    }

    public r_2(Context context, t_2 httpFactory) {
    }

    @Override
    public j_2 a() {
        return new j_2() {
        };
    }
}
