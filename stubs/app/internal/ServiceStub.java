package app.internal;

import android.os.Binder;

/* Stand-in for the asset-pack library's service binder base. */
public abstract class ServiceStub extends Binder {
}
