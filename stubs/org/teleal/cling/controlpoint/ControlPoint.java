/* Stand-in for Cling 1.x (UPnP library): what a UPnP client does on the network: searching for devices. */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.message.header.UpnpHeader;

public interface ControlPoint {

    /** Sends an SSDP M-SEARCH for this search target; answers reach the registry. */
    void search(UpnpHeader searchType);

    void search(UpnpHeader searchType, int mxSeconds);
}
