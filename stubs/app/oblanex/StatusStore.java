package app.oblanex;

/* Stand-in for the asset-pack library's status store. */
public class StatusStore {
}
