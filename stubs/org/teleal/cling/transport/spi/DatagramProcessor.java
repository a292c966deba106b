/* Stand-in for Cling 1.x (UPnP library): reads and writes SSDP datagrams. */
package org.teleal.cling.transport.spi;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.message.OutgoingDatagramMessage;

public interface DatagramProcessor {

    /** The message in the packet; throws UnsupportedDataException if it is not an HTTP-like datagram. */
    IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram);

    DatagramPacket write(OutgoingDatagramMessage message);
}
