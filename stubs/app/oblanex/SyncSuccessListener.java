/* Stand-in for the asset-pack library's sync success listener: logs the synced packs; the storage keeps them. */
package app.oblanex;

import com.google.android.play.core.tasks.OnSuccessListener;

public class SyncSuccessListener implements OnSuccessListener {
    public final PackStorage storage;

    public SyncSuccessListener(PackStorage storage) {
        this.storage = storage;
    }

    @Override
    public void onSuccess(Object result) {
        PackStorage.logger.info("Synced active asset packs: %s", result);
    }
}
