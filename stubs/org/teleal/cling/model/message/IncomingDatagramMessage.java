/* Stand-in for Cling 1.x (UPnP library): an SSDP datagram received, with the local address it came in on. */
package org.teleal.cling.model.message;

import java.net.InetAddress;

public class IncomingDatagramMessage<O extends UpnpOperation> extends UpnpMessage<O> {

    private final InetAddress localAddress;

    /**
     * Only the local address is kept here; Cling's constructor also takes and keeps the sender's
     * address and port.
     */
    public IncomingDatagramMessage(O operation, InetAddress localAddress) {
        super(operation);
        this.localAddress = localAddress;
    }

    public InetAddress getLocalAddress() {
        return localAddress;
    }
}
