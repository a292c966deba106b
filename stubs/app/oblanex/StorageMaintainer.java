package app.oblanex;

import app.common.SharedConfig;

/* Stand-in for the asset-pack library's storage maintainer: its storage, index and config. */
public class StorageMaintainer {
    public final PackStorage storage;
    public final StorageIndex index;
    public final SharedConfig config;

    public StorageMaintainer(PackStorage storage, StorageIndex index, SharedConfig config) {
        this.storage = storage;
        this.index = index;
        this.config = config;
    }
}
