/* Stand-in for the split-install library's listener registry: hands each state to every registered listener. */
package app.splitinstall;

import app.audioplayer.splitinstall.SplitStateUpdateListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class StateListenerRegistry {
    public final Set<SplitStateUpdateListener> listeners = new LinkedHashSet<>();

    public synchronized void register(SplitStateUpdateListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregister(SplitStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(Object state) {
        ArrayList<SplitStateUpdateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (SplitStateUpdateListener listener : copy) listener.onStateUpdate(state);
    }
}
