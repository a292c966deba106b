/* Stand-in for Cling 1.x (UPnP library): the multicast group, port and datagram size of a MulticastReceiverImpl. */
package org.teleal.cling.transport.impl;

import java.net.InetAddress;

public class MulticastReceiverConfigurationImpl {

    private InetAddress group;
    private int port;
    private int maxDatagramBytes = 640;

    public MulticastReceiverConfigurationImpl(InetAddress group, int port) {
        this.group = group;
        this.port = port;
    }

    public InetAddress getGroup() {
        return group;
    }

    public void setGroup(InetAddress group) {
        this.group = group;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getMaxDatagramBytes() {
        return maxDatagramBytes;
    }

    public void setMaxDatagramBytes(int maxDatagramBytes) {
        this.maxDatagramBytes = maxDatagramBytes;
    }
}
