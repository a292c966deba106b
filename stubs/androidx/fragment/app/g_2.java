/* Stand-in for an obfuscated library class: the asset-pack sync's success listener; the storage keeps its packs. */
package androidx.fragment.app;

import app.oblanex.PackStorage;
import app.tasks.SuccessListener;

public class g_2 implements SuccessListener {
    public final PackStorage storage;

    public g_2(PackStorage storage) {
        this.storage = storage;
    }

    @Override
    public void onSuccess(Object result) {
        PackStorage.logger.info("Synced active asset packs: %s", result);
    }
}
