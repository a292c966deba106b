/*
 * Relays service connect and disconnect callbacks to the owning holder's handler: connect posts a
 * ConnectedRunnable carrying the binder, and disconnect posts a ServiceUnbindTask, so holder state
 * changes run on that handler's thread, not inside the callback.
 */
package app.splitinstall;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionImpl implements ServiceConnection {

    public final ServiceHolder owner;

    public ServiceConnectionImpl(final ServiceHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.owner.logger.d("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
        this.owner.handler().post(new app.oblanex.ConnectedRunnable(this, binder));
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.owner.logger.d("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
        // The connection-based constructor picks the task's unlink-and-clear branch, not the full
        // unbind.
        this.owner.handler().post(new ServiceUnbindTask(this));
    }
}
