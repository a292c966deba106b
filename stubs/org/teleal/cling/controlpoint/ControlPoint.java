/* Stand-in for Cling 1.x (UPnP library): what a UPnP client does on the network: searching for devices. */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.registry.Registry;

public interface ControlPoint {

    /** Searches for all devices (ssdp:all). */
    void search();

    /** Sends an SSDP M-SEARCH for this search target; answers reach the registry. */
    void search(UpnpHeader searchType);

    void search(int mxSeconds);

    void search(UpnpHeader searchType, int mxSeconds);

    Registry getRegistry();
}
