/* Stand-in for Cling 1.x (UPnP library): joins the SSDP group on one interface and runs the protocol for each datagram. */
package org.teleal.cling.transport.impl;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.logging.Logger;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.protocol.ReceivingAsync;
import org.teleal.cling.transport.spi.DatagramProcessor;
import org.teleal.cling.transport.spi.InitializationException;
import org.teleal.cling.transport.spi.MulticastReceiver;
import org.teleal.cling.transport.spi.UnsupportedDataException;

public class MulticastReceiverImpl implements MulticastReceiver {

    private static final Logger log = Logger.getLogger(MulticastReceiverImpl.class.getName());

    private final MulticastReceiverConfigurationImpl configuration;
    private final UpnpServiceConfiguration serviceConfiguration;
    private final ProtocolFactory protocolFactory;
    private InetAddress localAddress;
    private DatagramProcessor datagramProcessor;
    private MulticastSocket socket;

    public MulticastReceiverImpl(MulticastReceiverConfigurationImpl configuration, UpnpServiceConfiguration serviceConfiguration, ProtocolFactory protocolFactory) {
        this.configuration = configuration;
        this.serviceConfiguration = serviceConfiguration;
        this.protocolFactory = protocolFactory;
    }

    public MulticastReceiverConfigurationImpl getConfiguration() {
        return configuration;
    }

    public synchronized void init(NetworkInterface networkInterface, DatagramProcessor datagramProcessor) {
        this.datagramProcessor = datagramProcessor;
        // The receiving address is the interface's last IPv4 address, fixed at init or null if
        // there is none, whereas Cling's receiver asks the NetworkAddressFactory on each datagram.
        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
            if (address instanceof Inet4Address) {
                localAddress = address;
            }
        }
        try {
            socket = new MulticastSocket(configuration.getPort());
            socket.joinGroup(new InetSocketAddress(configuration.getGroup(), configuration.getPort()), networkInterface);
        } catch (IOException e) {
            throw new InitializationException("Could not join " + configuration.getGroup() + " on " + networkInterface.getName() + ": " + e, e);
        }
    }

    public void run() {
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(new byte[configuration.getMaxDatagramBytes()], configuration.getMaxDatagramBytes());
            try {
                socket.receive(packet);
                ReceivingAsync protocol = protocolFactory.createReceivingAsync(datagramProcessor.read(localAddress, packet));
                if (protocol != null) {
                    serviceConfiguration.getAsyncProtocolExecutor().execute(protocol);
                }
            } catch (UnsupportedDataException e) {
                log.fine(e.getMessage());
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    log.warning("Multicast socket: " + e);
                }
            }
        }
    }

    public void stop() {
        if (socket != null) {
            socket.close();
        }
    }
}
