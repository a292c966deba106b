/* Stand-in for Cling 1.x (UPnP library): the stock configuration with its settings; a subclass picks the network addresses. */
package org.teleal.cling;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.binding.xml.DeviceDescriptorBinder;
import org.teleal.cling.binding.xml.ServiceDescriptorBinder;
import org.teleal.cling.binding.xml.UDA10DeviceDescriptorBinderSAXImpl;
import org.teleal.cling.binding.xml.UDA10ServiceDescriptorBinderSAXImpl;
import org.teleal.cling.model.Namespace;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.transport.impl.DatagramIOConfigurationImpl;
import org.teleal.cling.transport.impl.DatagramIOImpl;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.impl.GENAEventProcessorImpl;
import org.teleal.cling.transport.impl.MulticastReceiverConfigurationImpl;
import org.teleal.cling.transport.impl.MulticastReceiverImpl;
import org.teleal.cling.transport.impl.SOAPActionProcessorImpl;
import org.teleal.cling.transport.impl.StreamClientConfigurationImpl;
import org.teleal.cling.transport.impl.StreamClientImpl;
import org.teleal.cling.transport.impl.StreamServerConfigurationImpl;
import org.teleal.cling.transport.impl.StreamServerImpl;
import org.teleal.cling.transport.spi.DatagramIO;
import org.teleal.cling.transport.spi.DatagramProcessor;
import org.teleal.cling.transport.spi.GENAEventProcessor;
import org.teleal.cling.transport.spi.MulticastReceiver;
import org.teleal.cling.transport.spi.NetworkAddressFactory;
import org.teleal.cling.transport.spi.SOAPActionProcessor;
import org.teleal.cling.transport.spi.StreamClient;
import org.teleal.cling.transport.spi.StreamServer;

public abstract class DefaultUpnpServiceConfiguration implements UpnpServiceConfiguration {

    private final int streamListenPort;
    private int listenPort;
    private int bufferSizeKilobytes = 64;
    private boolean tcpNoDelay = true;
    private InetAddress group;
    private int port = 1900;
    private int maxDatagramBytes = 640;
    private int maxTotalConnections = 1024;
    private int connectionTimeoutSeconds = 10;
    private int dataReadTimeoutSeconds = 10;
    private int socketBufferSize = -1;
    private String contentCharset = "UTF-8";
    private String productName = "UPnP client";
    private String productVersion = "1.0";
    private InetAddress localInetAddress;
    private DatagramProcessor datagramProcessor;
    private SOAPActionProcessor soapActionProcessor;
    private GENAEventProcessor genaEventProcessor;
    private DeviceDescriptorBinder deviceDescriptorBinder;
    private ServiceDescriptorBinder serviceDescriptorBinder;
    private Namespace namespace;
    private ExecutorService executor;

    /** checkRuntime is taken for the signature; this stand-in runs the same everywhere. */
    public DefaultUpnpServiceConfiguration(int streamListenPort, boolean checkRuntime) {
        this.streamListenPort = streamListenPort;
        this.listenPort = streamListenPort;
        try {
            group = InetAddress.getByName("239.255.255.250");
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getStreamListenPort() {
        return streamListenPort;
    }

    public NetworkAddressFactory createNetworkAddressFactory() {
        return createNetworkAddressFactory(streamListenPort);
    }

    public abstract NetworkAddressFactory createNetworkAddressFactory(int streamListenPort);

    public DatagramIO createDatagramIO(NetworkAddressFactory networkAddressFactory, UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory) {
        return new DatagramIOImpl(new DatagramIOConfigurationImpl(), configuration, protocolFactory);
    }

    public MulticastReceiver createMulticastReceiver(NetworkAddressFactory networkAddressFactory, UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory) {
        MulticastReceiverConfigurationImpl receiverConfiguration = new MulticastReceiverConfigurationImpl(group, port);
        receiverConfiguration.setMaxDatagramBytes(maxDatagramBytes);
        return new MulticastReceiverImpl(receiverConfiguration, configuration, protocolFactory);
    }

    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        StreamServerConfigurationImpl serverConfiguration = new StreamServerConfigurationImpl(listenPort);
        serverConfiguration.setBufferSizeKilobytes(bufferSizeKilobytes);
        serverConfiguration.setTcpNoDelay(tcpNoDelay);
        return new StreamServerImpl(serverConfiguration);
    }

    public StreamClient createStreamClient() {
        StreamClientConfigurationImpl clientConfiguration = new StreamClientConfigurationImpl();
        clientConfiguration.setConnectionTimeoutSeconds(connectionTimeoutSeconds);
        clientConfiguration.setDataReadTimeoutSeconds(dataReadTimeoutSeconds);
        clientConfiguration.setMaxTotalConnections(maxTotalConnections);
        clientConfiguration.setSocketBufferSize(socketBufferSize);
        clientConfiguration.setContentCharset(contentCharset);
        clientConfiguration.setProductName(productName);
        clientConfiguration.setProductVersion(productVersion);
        return new StreamClientImpl(clientConfiguration);
    }

    public DatagramProcessor createDatagramProcessor() {
        return new DatagramProcessorImpl();
    }

    public SOAPActionProcessor createSOAPActionProcessor() {
        return new SOAPActionProcessorImpl();
    }

    public GENAEventProcessor createGENAEventProcessor() {
        return new GENAEventProcessorImpl();
    }

    public DeviceDescriptorBinder createDeviceDescriptorBinderUDA10() {
        return new UDA10DeviceDescriptorBinderSAXImpl();
    }

    public ServiceDescriptorBinder createServiceDescriptorBinderUDA10() {
        return new UDA10ServiceDescriptorBinderSAXImpl();
    }

    public Namespace createNamespace(String basePath) {
        return new Namespace(basePath);
    }

    public synchronized DatagramProcessor getDatagramProcessor() {
        return datagramProcessor == null ? datagramProcessor = createDatagramProcessor() : datagramProcessor;
    }

    public synchronized SOAPActionProcessor getSoapActionProcessor() {
        return soapActionProcessor == null ? soapActionProcessor = createSOAPActionProcessor() : soapActionProcessor;
    }

    public synchronized GENAEventProcessor getGenaEventProcessor() {
        return genaEventProcessor == null ? genaEventProcessor = createGENAEventProcessor() : genaEventProcessor;
    }

    public synchronized DeviceDescriptorBinder getDeviceDescriptorBinderUDA10() {
        return deviceDescriptorBinder == null ? deviceDescriptorBinder = createDeviceDescriptorBinderUDA10() : deviceDescriptorBinder;
    }

    public synchronized ServiceDescriptorBinder getServiceDescriptorBinderUDA10() {
        return serviceDescriptorBinder == null ? serviceDescriptorBinder = createServiceDescriptorBinderUDA10() : serviceDescriptorBinder;
    }

    /** The namespace of the served paths, made once by createNamespace with an empty base path. */
    public synchronized Namespace getNamespace() {
        return namespace == null ? namespace = createNamespace("") : namespace;
    }

    public InetAddress getLocalInetAddress() {
        return localInetAddress;
    }

    public int getRegistryMaintenanceIntervalMillis() {
        return 1000;
    }

    public synchronized ExecutorService getAsyncProtocolExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "UPnP protocol");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public void setBufferSizeKilobytes(int n) { this.bufferSizeKilobytes = n; }

    public void setConnectionTimeoutSeconds(int n) { this.connectionTimeoutSeconds = n; }

    public void setContentCharset(String n) { this.contentCharset = n; }

    public void setDataReadTimeoutSeconds(int n) { this.dataReadTimeoutSeconds = n; }

    public void setGroup(InetAddress n) { this.group = n; }

    public void setListenPort(int n) { this.listenPort = n; }

    public void setLocalInetAddress(InetAddress n) { this.localInetAddress = n; }

    public void setMaxDatagramBytes(int n) { this.maxDatagramBytes = n; }

    public void setMaxTotalConnections(int n) { this.maxTotalConnections = n; }

    public void setPort(int n) { this.port = n; }

    public void setProductName(String n) { this.productName = n; }

    public void setProductVersion(String n) { this.productVersion = n; }

    public void setSocketBufferSize(int n) { this.socketBufferSize = n; }

    public void setTcpNoDelay(boolean n) { this.tcpNoDelay = n; }
}
