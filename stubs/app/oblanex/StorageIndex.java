package app.oblanex;

/* Stand-in for the asset-pack library's storage index. */
public class StorageIndex {
}
