/* Stand-in for Cling 1.x (UPnP library): an SSDP datagram to send, with its destination. */
package org.teleal.cling.model.message;

import java.net.InetAddress;

public class OutgoingDatagramMessage<O extends UpnpOperation> extends UpnpMessage<O> {

    private final InetAddress destinationAddress;
    private final int destinationPort;

    public OutgoingDatagramMessage(O operation, InetAddress destinationAddress, int destinationPort) {
        super(operation);
        this.destinationAddress = destinationAddress;
        this.destinationPort = destinationPort;
    }

    public InetAddress getDestinationAddress() {
        return destinationAddress;
    }

    public int getDestinationPort() {
        return destinationPort;
    }
}
