/* Stand-in for Cling 1.x (UPnP library): builds and starts a UPnP stack from a configuration. */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.ControlPointImpl;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.protocol.ProtocolFactoryImpl;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryImpl;
import org.teleal.cling.registry.RegistryListener;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.RouterImpl;

public class UpnpServiceImpl implements UpnpService {

    private final UpnpServiceConfiguration configuration;
    private final Registry registry;
    private final Router router;
    private final ControlPoint controlPoint;

    public UpnpServiceImpl(UpnpServiceConfiguration configuration, RegistryListener... registryListeners) {
        this.configuration = configuration;
        ProtocolFactory protocolFactory = new ProtocolFactoryImpl(this);
        registry = new RegistryImpl(this);
        for (RegistryListener listener : registryListeners) {
            registry.addListener(listener);
        }
        router = new RouterImpl(configuration, protocolFactory);
        controlPoint = new ControlPointImpl(configuration, protocolFactory);
    }

    public UpnpServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Router getRouter() {
        return router;
    }

    public Registry getRegistry() {
        return registry;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public void shutdown() {
        registry.shutdown();
        router.shutdown();
        configuration.shutdown();
    }
}
