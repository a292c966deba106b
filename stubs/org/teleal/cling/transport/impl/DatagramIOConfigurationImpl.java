/* Stand-in for Cling 1.x (UPnP library): time to live and datagram size of a DatagramIOImpl. */
package org.teleal.cling.transport.impl;

public class DatagramIOConfigurationImpl {

    public int getTimeToLive() {
        return 4;
    }

    public int getMaxDatagramBytes() {
        return 640;
    }
}
