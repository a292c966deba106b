/* Stand-in for Cling 1.x (UPnP library): a UDP socket on one address: sends SSDP datagrams, runs the protocol for each unicast answer. */
package org.teleal.cling.transport.impl;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.logging.Logger;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.protocol.ReceivingAsync;
import org.teleal.cling.transport.spi.DatagramIO;
import org.teleal.cling.transport.spi.DatagramProcessor;
import org.teleal.cling.transport.spi.InitializationException;
import org.teleal.cling.transport.spi.UnsupportedDataException;

public class DatagramIOImpl implements DatagramIO {

    private static final Logger log = Logger.getLogger(DatagramIOImpl.class.getName());

    private final DatagramIOConfigurationImpl configuration;
    private final UpnpServiceConfiguration serviceConfiguration;
    private final ProtocolFactory protocolFactory;
    private InetAddress bindAddress;
    private DatagramProcessor datagramProcessor;
    private MulticastSocket socket;

    public DatagramIOImpl(DatagramIOConfigurationImpl configuration, UpnpServiceConfiguration serviceConfiguration, ProtocolFactory protocolFactory) {
        this.configuration = configuration;
        this.serviceConfiguration = serviceConfiguration;
        this.protocolFactory = protocolFactory;
    }

    public synchronized void init(InetAddress bindAddress, DatagramProcessor datagramProcessor) {
        this.bindAddress = bindAddress;
        this.datagramProcessor = datagramProcessor;
        try {
            socket = new MulticastSocket(new InetSocketAddress(bindAddress, 0));
            socket.setTimeToLive(configuration.getTimeToLive());
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(bindAddress);
            if (networkInterface != null) {
                socket.setNetworkInterface(networkInterface);
            }
        } catch (IOException e) {
            throw new InitializationException("Could not open datagram socket on " + bindAddress + ": " + e, e);
        }
    }

    public void run() {
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(new byte[configuration.getMaxDatagramBytes()], configuration.getMaxDatagramBytes());
            try {
                socket.receive(packet);
                ReceivingAsync protocol = protocolFactory.createReceivingAsync(datagramProcessor.read(bindAddress, packet));
                if (protocol != null) {
                    serviceConfiguration.getAsyncProtocolExecutor().execute(protocol);
                }
            } catch (UnsupportedDataException e) {
                log.fine(e.getMessage());
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    log.warning("Datagram socket on " + bindAddress + ": " + e);
                }
            }
        }
    }

    public void send(OutgoingDatagramMessage message) {
        try {
            socket.send(datagramProcessor.write(message));
        } catch (IOException e) {
            log.warning("Could not send datagram to " + message.getDestinationAddress() + ": " + e);
        }
    }

    public void stop() {
        if (socket != null) {
            socket.close();
        }
    }
}
