package app.oblanex;

import android.content.Context;

/* Stand-in for the asset-pack library's controller: its context, status store and storage maintainer. */
public class PackController {
    public final Context context;
    public final StatusStore statusStore;
    public final StorageMaintainer maintainer;

    public PackController(Context context, StatusStore statusStore, StorageMaintainer maintainer) {
        this.context = context;
        this.statusStore = statusStore;
        this.maintainer = maintainer;
    }
}
