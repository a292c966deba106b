package app.oblanex;

import app.common.SharedConfig;

/* Stand-in for the asset-pack library's storage maintainer: built from its storage, index and config; nothing reads them back. */
public class StorageMaintainer {

    public StorageMaintainer(PackStorage storage, StorageIndex index, SharedConfig config) {
    }
}
