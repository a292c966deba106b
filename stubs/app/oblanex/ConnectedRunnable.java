/* Stand-in for the split-install library's connected step: keeps the bound service's interface on its holder and watches it for death. */
package app.oblanex;

import android.os.IBinder;
import android.os.RemoteException;

import app.splitinstall.GuardedTask;
import app.splitinstall.ServiceConnectionImpl;
import app.splitinstall.ServiceHolder;

public final class ConnectedRunnable extends GuardedTask {
    public final ServiceConnectionImpl connection;
    public final IBinder binder;

    public ConnectedRunnable(ServiceConnectionImpl connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public void execute() {
        ServiceHolder owner = connection.owner;
        owner.binder = owner.converter.convert(binder);
        owner.bound = true;
        try {
            binder.linkToDeath(owner.deathRecipient, 0);
        } catch (RemoteException e) {
            owner.logger.e("linkToDeath failed");
        }
    }
}
