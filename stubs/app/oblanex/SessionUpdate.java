/* Stand-in for the asset-pack library's session update: stores the bundle's status for its session and tells whether it changed. */
package app.oblanex;

import android.os.Bundle;

import app.splitinstall.ValueSupplier;

public class SessionUpdate implements ValueSupplier<Boolean> {
    public final SessionStore store;
    public final Bundle bundle;
    public final int kind;

    public SessionUpdate(SessionStore store, Bundle bundle, int kind) {
        this.store = store;
        this.bundle = bundle;
        this.kind = kind;
    }

    @Override
    public Boolean get() {
        Integer status = bundle.getInt("status");
        return !status.equals(store.statuses.put(bundle.getInt("session_id"), status));
    }
}
