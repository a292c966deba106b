/* Stand-in for the asset-pack library's service: syncs installed pack versions and refreshes pack states. */
package app.oblanex;

import com.google.android.play.core.tasks.Task;

import java.util.Map;

public interface PackService {
    Task syncPacks(Map versions);

    void refresh();
}
