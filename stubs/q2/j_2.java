/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: a surface holder only TaskRunnable names. */
package q2;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class j_2 {
    public SurfaceTexture i;
    public Surface j;
    public final List<b_2> c = new ArrayList<>();

    public interface b_2 {
        void k(Surface surface);
    }
}
