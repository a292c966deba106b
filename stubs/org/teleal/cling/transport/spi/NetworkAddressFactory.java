/* Stand-in for Cling 1.x (UPnP library): which network interfaces and addresses the stack uses. */
package org.teleal.cling.transport.spi;

import java.net.InetAddress;
import java.net.NetworkInterface;

public interface NetworkAddressFactory {

    /** The interfaces on which multicast (SSDP) is received. */
    NetworkInterface[] getNetworkInterfaces();

    /** The addresses the unicast datagram sockets and the stream server bind to. */
    InetAddress[] getBindAddresses();
}
