/* Stand-in for Cling 1.x (UPnP library): receives SSDP multicast (NOTIFY, M-SEARCH) on one interface. */
package org.teleal.cling.transport.spi;

import java.net.NetworkInterface;

import org.teleal.cling.transport.impl.MulticastReceiverConfigurationImpl;

public interface MulticastReceiver extends Runnable {

    void init(NetworkInterface networkInterface, DatagramProcessor datagramProcessor) throws InitializationException;

    /** Its group and port: where SSDP multicast goes. */
    MulticastReceiverConfigurationImpl getConfiguration();

    void stop();
}
