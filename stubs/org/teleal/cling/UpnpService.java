/* Stand-in for Cling 1.x (UPnP library): a running UPnP stack: its registry, control point and transport. */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public interface UpnpService {

    UpnpServiceConfiguration getConfiguration();

    Router getRouter();

    Registry getRegistry();

    ControlPoint getControlPoint();

    /** Stops the network transport and the registry's maintenance. */
    void shutdown();
}
