package app.oblanex;

import com.google.android.play.core.tasks.OnFailureListener;

/* Stand-in for the asset-pack library's sync failure listener: logs the failure. */
public final class SyncFailureListener implements OnFailureListener {
    public static final SyncFailureListener INSTANCE = new SyncFailureListener();

    @Override
    public void onFailure(Exception exception) {
        PackStorage.logger.warn("Could not sync active asset packs. %s", exception);
    }
}
