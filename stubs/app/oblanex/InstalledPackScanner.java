/* Stand-in for the asset-pack library's installed-pack scanner: the service, storage and executor it reports with. */
package app.oblanex;

import app.splitinstall.ValueSupplier;

import java.util.concurrent.Executor;

public class InstalledPackScanner {
    public final ValueSupplier<PackService> serviceProvider;
    public final PackStorage storage;
    public final ValueSupplier<Executor> executorProvider;

    public InstalledPackScanner(ValueSupplier<PackService> serviceProvider, PackStorage storage, ValueSupplier<Executor> executorProvider) {
        this.serviceProvider = serviceProvider;
        this.storage = storage;
        this.executorProvider = executorProvider;
    }
}
