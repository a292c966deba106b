/* Stand-in for the asset-pack library's context provider. */
package app.oblanex;

import android.content.Context;

import app.internal.Provider;

public class ContextProvider implements Provider {
    public final Context context;

    public ContextProvider(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public Object get() {
        return context;
    }
}
