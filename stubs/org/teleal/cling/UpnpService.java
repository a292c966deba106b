/* Stand-in for Cling 1.x (UPnP library): a running UPnP stack: its registry and control point. */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface UpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();

    /** Stops the network transport and the registry's maintenance. */
    void shutdown();
}
