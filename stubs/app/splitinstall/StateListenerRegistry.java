/* Stand-in for the split-install library's listener registry: hands each state to every registered listener. */
package app.splitinstall;

import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class StateListenerRegistry {
    public final Set<SplitInstallStateUpdatedListener> listeners = new LinkedHashSet<>();

    public synchronized void register(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregister(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(Object state) {
        ArrayList<SplitInstallStateUpdatedListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (SplitInstallStateUpdatedListener listener : copy) listener.onStateUpdate(state);
    }
}
