/* Stand-in for the asset-pack library's session store: each session's last status, changed under one lock. */
package app.oblanex;

import app.splitinstall.ValueSupplier;

import java.util.HashMap;
import java.util.Map;

public class SessionStore {
    public static final int FAILED = 5;
    public final Map<Integer, Integer> statuses = new HashMap<>();

    public synchronized Object runLocked(ValueSupplier<?> update) {
        return update.get();
    }

    public synchronized void failSession(int sessionId) {
        statuses.put(sessionId, FAILED);
    }
}
