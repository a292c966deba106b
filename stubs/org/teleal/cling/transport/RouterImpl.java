/* Stand-in for Cling 1.x (UPnP library): starts the transport the configuration creates on the addresses its NetworkAddressFactory picks. */
package org.teleal.cling.transport;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.transport.spi.DatagramIO;
import org.teleal.cling.transport.spi.InitializationException;
import org.teleal.cling.transport.spi.MulticastReceiver;
import org.teleal.cling.transport.spi.NetworkAddressFactory;
import org.teleal.cling.transport.spi.StreamClient;
import org.teleal.cling.transport.spi.StreamServer;

public class RouterImpl implements Router {

    private static final Logger log = Logger.getLogger(RouterImpl.class.getName());

    private final ProtocolFactory protocolFactory;
    private final StreamClient streamClient;
    private final List<MulticastReceiver> multicastReceivers = new CopyOnWriteArrayList<>();
    private final List<DatagramIO> datagramIOs = new CopyOnWriteArrayList<>();
    private final List<StreamServer> streamServers = new CopyOnWriteArrayList<>();

    public RouterImpl(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory) {
        this.protocolFactory = protocolFactory;
        NetworkAddressFactory networkAddressFactory = configuration.createNetworkAddressFactory();
        for (NetworkInterface networkInterface : networkAddressFactory.getNetworkInterfaces()) {
            MulticastReceiver receiver = configuration.createMulticastReceiver(networkAddressFactory, configuration, protocolFactory);
            try {
                receiver.init(networkInterface, configuration.getDatagramProcessor());
                start(receiver, "multicast " + networkInterface.getName());
                multicastReceivers.add(receiver);
            } catch (InitializationException e) {
                log.warning(e.getMessage());
            }
        }
        for (InetAddress address : networkAddressFactory.getBindAddresses()) {
            DatagramIO datagramIO = configuration.createDatagramIO(networkAddressFactory, configuration, protocolFactory);
            try {
                datagramIO.init(address, configuration.getDatagramProcessor());
                start(datagramIO, "datagram " + address.getHostAddress());
                datagramIOs.add(datagramIO);
            } catch (InitializationException e) {
                log.warning(e.getMessage());
            }
            StreamServer streamServer = configuration.createStreamServer(networkAddressFactory);
            try {
                streamServer.init(address, this);
                start(streamServer, "stream server " + address.getHostAddress());
                streamServers.add(streamServer);
            } catch (InitializationException e) {
                log.warning(e.getMessage());
            }
        }
        streamClient = configuration.createStreamClient();
    }

    private static void start(Runnable runnable, String name) {
        // Each transport gets its own daemon thread here, whereas Cling's RouterImpl hands them to
        // the configuration's executors.
        Thread thread = new Thread(runnable, "UPnP " + name);
        thread.setDaemon(true);
        thread.start();
    }

    public ProtocolFactory getProtocolFactory() {
        return protocolFactory;
    }

    public void send(OutgoingDatagramMessage message) {
        for (DatagramIO datagramIO : datagramIOs) {
            datagramIO.send(message);
        }
    }

    public StreamResponseMessage send(StreamRequestMessage message) {
        return streamClient.sendRequest(message);
    }

    public List<MulticastReceiver> getMulticastReceivers() {
        return new ArrayList<>(multicastReceivers);
    }

    public void shutdown() {
        for (StreamServer streamServer : streamServers) {
            streamServer.stop();
        }
        for (MulticastReceiver receiver : multicastReceivers) {
            receiver.stop();
        }
        for (DatagramIO datagramIO : datagramIOs) {
            datagramIO.stop();
        }
        streamClient.stop();
        streamServers.clear();
        multicastReceivers.clear();
        datagramIOs.clear();
    }
}
