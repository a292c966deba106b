/*
 * One task class with two behaviours chosen at construction: built from a holder, it unbinds the
 * service and clears the holder; built from a connection, it handles a lost service by unlinking
 * the death recipient and dropping the interface.
 */
package app.splitinstall;

public final class ServiceUnbindTask extends GuardedTask {

    /**
     * 0 when built from a ServiceHolder, 1 when built from a ServiceConnectionImpl; execute casts
     * target according to this value.
     */
    public final int kind;

    public final Object target;

    /**
     * Both constructors use GuardedTask's no-argument constructor, so an exception thrown in
     * execute is caught and not reported.
     */
    public ServiceUnbindTask(final ServiceHolder serviceHolder) {
        this.kind = 0;
        this.target = serviceHolder;
    }

    public ServiceUnbindTask(final ServiceConnectionImpl connection) {
        this.kind = 1;
        this.target = connection;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 0: {
                final ServiceHolder serviceHolder = (ServiceHolder) target;
                // Only a holder that still has a binder is unbound, but clear() runs either way.
                if (serviceHolder.binder != null) {
                    serviceHolder.logger.d("Unbind from service.");
                    serviceHolder.context.unbindService(serviceHolder.connection);
                    serviceHolder.bound = false;
                    serviceHolder.binder = null;
                    serviceHolder.connection = null;
                }
                serviceHolder.clear();
                break;
            }

            case 1: {
                // The service went away: drop the death link and the stale interface
                final ServiceHolder owner = ((ServiceConnectionImpl) target).owner;
                owner.logger.d("unlinkToDeath");
                // unlinkToDeath must get the same recipient object that was linked; its flags
                // argument is 0.
                owner.binder.asBinder().unlinkToDeath(owner.deathRecipient, 0);
                owner.binder = null;
                owner.bound = false;
                break;
            }
        }
    }
}
