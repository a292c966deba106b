/* Stand-in for the asset-pack library's service: syncs installed pack versions and refreshes pack states. */
package app.oblanex;

import app.tasks.InstallTask;

import java.util.Map;

public interface PackService {
    InstallTask syncPacks(Map versions);

    void refresh();
}
