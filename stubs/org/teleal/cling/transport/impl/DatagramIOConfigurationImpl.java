/* Stand-in for Cling 1.x (UPnP library): time to live and datagram size of a DatagramIOImpl. */
package org.teleal.cling.transport.impl;

public class DatagramIOConfigurationImpl {

    private int timeToLive = 4;
    private int maxDatagramBytes = 640;

    public int getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    public int getMaxDatagramBytes() {
        return maxDatagramBytes;
    }

    public void setMaxDatagramBytes(int maxDatagramBytes) {
        this.maxDatagramBytes = maxDatagramBytes;
    }
}
