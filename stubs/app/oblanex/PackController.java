package app.oblanex;

import android.content.Context;

/* Stand-in for the asset-pack library's controller: built from its context, status store and storage maintainer; nothing reads them back. */
public class PackController {

    public PackController(Context context, StatusStore statusStore, StorageMaintainer maintainer) {
    }
}
