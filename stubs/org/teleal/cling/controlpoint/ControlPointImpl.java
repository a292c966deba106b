/* Stand-in for Cling 1.x (UPnP library): runs searches on the configuration's executor. */
package org.teleal.cling.controlpoint;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.protocol.ProtocolFactory;

public class ControlPointImpl implements ControlPoint {

    /** Seconds a device may wait before it answers a search. */
    public static final int DEFAULT_MX = 3;

    private final UpnpServiceConfiguration configuration;
    private final ProtocolFactory protocolFactory;

    public ControlPointImpl(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory) {
        this.configuration = configuration;
        this.protocolFactory = protocolFactory;
    }

    public void search(UpnpHeader searchType) {
        search(searchType, DEFAULT_MX);
    }

    public void search(UpnpHeader searchType, int mxSeconds) {
        configuration.getAsyncProtocolExecutor().execute(protocolFactory.createSendingSearch(searchType, mxSeconds));
    }
}
