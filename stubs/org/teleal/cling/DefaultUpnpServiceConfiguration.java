/* Stand-in for Cling 1.x (UPnP library): the stock configuration; the subclass gives the parts and settings, this the rest. */
package org.teleal.cling;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.model.Namespace;
import org.teleal.cling.transport.spi.NetworkAddressFactory;

public abstract class DefaultUpnpServiceConfiguration implements UpnpServiceConfiguration {

    private final int streamListenPort;
    private Namespace namespace;
    private ExecutorService executor;

    /** checkRuntime is taken for the signature; this stand-in runs the same everywhere. */
    public DefaultUpnpServiceConfiguration(int streamListenPort, boolean checkRuntime) {
        this.streamListenPort = streamListenPort;
    }

    public NetworkAddressFactory createNetworkAddressFactory() {
        return createNetworkAddressFactory(streamListenPort);
    }

    /** The namespace of the served paths, made once by createNamespace with an empty base path. */
    public synchronized Namespace getNamespace() {
        return namespace == null ? namespace = createNamespace("") : namespace;
    }

    public synchronized ExecutorService getAsyncProtocolExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "UPnP protocol");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            // A later getAsyncProtocolExecutor then starts a new pool; Cling keeps handing out the
            // stopped one.
            executor = null;
        }
    }

    public abstract void setBufferSizeKilobytes(int n);

    public abstract void setConnectionTimeoutSeconds(int n);

    public abstract void setContentCharset(String n);

    public abstract void setDataReadTimeoutSeconds(int n);

    public abstract void setGroup(InetAddress n);

    public abstract void setListenPort(int n);

    public abstract void setLocalInetAddress(InetAddress n);

    public abstract void setMaxDatagramBytes(int n);

    public abstract void setMaxTotalConnections(int n);

    public abstract void setPort(int n);

    public abstract void setProductName(String n);

    public abstract void setProductVersion(String n);

    public abstract void setSocketBufferSize(int n);

    public abstract void setTcpNoDelay(boolean n);
}
