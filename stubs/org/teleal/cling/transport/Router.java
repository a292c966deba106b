/* Stand-in for Cling 1.x (UPnP library): the network transport of a UPnP stack: SSDP sockets, HTTP client and server. */
package org.teleal.cling.transport;

import java.util.List;

import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.transport.spi.MulticastReceiver;

public interface Router {

    ProtocolFactory getProtocolFactory();

    /** Sends the datagram from each bound address. */
    void send(OutgoingDatagramMessage message);

    /** Sends the HTTP request; the response, or null when the server could not be reached or read. */
    StreamResponseMessage send(StreamRequestMessage message);

    /** The running multicast receivers, one per interface. */
    List<MulticastReceiver> getMulticastReceivers();

    void shutdown();
}
