/* Stand-in for Cling 1.x (UPnP library): a unicast UDP socket: sends SSDP datagrams and hands the answers to their protocol. */
package org.teleal.cling.transport.spi;

import java.net.InetAddress;

import org.teleal.cling.model.message.OutgoingDatagramMessage;

public interface DatagramIO extends Runnable {

    void init(InetAddress bindAddress, DatagramProcessor datagramProcessor) throws InitializationException;

    void send(OutgoingDatagramMessage message);

    void stop();
}
