/* Stand-in for the asset-pack library's state notifier: the session store, the handler it posts on, the service it refreshes and the listeners it tells. */
package app.oblanex;

import android.os.Handler;

import app.splitinstall.StateListenerRegistry;
import app.splitinstall.ValueSupplier;

import com.google.android.play.core.assetpacks.AssetPackState;

public class PackStateNotifier {
    public final SessionStore sessionStore;
    public final Handler handler;
    public final ValueSupplier<PackService> stateServiceProvider;
    public final ExtractorLoop extractorLoop;
    public final StateListenerRegistry listeners = new StateListenerRegistry();

    public PackStateNotifier(SessionStore sessionStore, Handler handler, ValueSupplier<PackService> stateServiceProvider, ExtractorLoop extractorLoop) {
        this.sessionStore = sessionStore;
        this.handler = handler;
        this.stateServiceProvider = stateServiceProvider;
        this.extractorLoop = extractorLoop;
    }

    public void notifyListeners(AssetPackState state) {
        listeners.dispatch(state);
    }
}
