/*
 * Supplies a Cling UPnP service configuration driven by plain fields. Each create method builds a
 * transport or XML component from the current field values, keeps it in a field and returns it,
 * and the matching getter hands back that stored object. The constructor builds the processors and
 * descriptor binders up front, so the getters return objects before any create call, and it also
 * picks the process-wide SAX driver. Setters only change fields, so they affect just the
 * components created after them. The processors, datagram IO, multicast receiver and product name
 * and version are static, so the latest instance or setter call replaces them for every instance.
 */
package app.audioplayer;

import android.net.wifi.WifiManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.teleal.cling.DefaultUpnpServiceConfiguration;
import org.teleal.cling.UpnpServiceConfiguration;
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

@SuppressWarnings("unused")
public class WifiUpnpConfiguration extends DefaultUpnpServiceConfiguration {

    /**
     * Handed to AndroidNetworkAddressFactory each time createNetworkAddressFactory runs.
     */
    public WifiManager wifiManager = null;

    /**
     * Read only when createStreamServer runs. It matches the 49152 passed to the superclass
     * constructor, but setListenPort changes only this field and not that superclass value.
     */
    public int listenPort = 49152 ;
    public int bufferSizeKilobytes = 64 ;
    public Boolean tcpNoDelay = true ;
    /**
     * UDP port for the multicast receiver, used with the group set in createMulticastReceiver;
     * 1900 is the standard SSDP port.
     */
    public int port = 1900 ;
    /**
     * Static, so each createMulticastReceiver call on any instance replaces the receiver seen by
     * all of them.
     */
    public static MulticastReceiver multicastReceiver;
    public InetAddress multicastGroup;
    /**
     * Copied into the multicast receiver configuration, so a change applies only to receivers
     * created later.
     */
    public int maxDatagramBytes = 640 ;
    public int maxTotalConnections = 1024 ;
    public int connectionTimeoutSeconds = 5 ;
    public int dataReadTimeoutSeconds = 5 ;
    /**
     * 32 * 1024 = 32768 bytes, passed to the stream client as its socket buffer size.
     */
    public int socketBufferSize = 32 *1024 ;
    public String contentCharset = "UTF-8";

    /**
     * These processors are static, so building a second configuration or calling a create method
     * replaces them for every instance.
     */
    public static DatagramProcessor datagramProcessor = null;
    public static DatagramIO datagramIO;
    public static GENAEventProcessor genaEventProcessor = null;
    public static SOAPActionProcessor soapActionProcessor = null;

    /**
     * Static name and version sent through the stream client configuration; setProductName and
     * setProductVersion change them for all instances.
     */
    public static String productName = "eXport-it";
    public static String productVersion = "1.0";

    /**
     * Returned by getLocalInetAddress; it stays null until setLocalInetAddress is called.
     */
    public InetAddress localInetAddress = null;

    public StreamClient streamClient = null;
    public StreamServer streamServer = null;

    public DeviceDescriptorBinder deviceDescriptorBinder = null;
    public ServiceDescriptorBinder serviceDescriptorBinder = null;

    public String baseUrl = "";



    public WifiUpnpConfiguration(WifiManager wifiManager) {
        // Passes the same port 49152 that listenPort holds by default.
        super(49152, false);
        this.wifiManager = wifiManager;

	// default setting
        this.localInetAddress = null;

        // Built here so the getters below return usable processors even if Cling never calls the
        // matching create methods.
        datagramProcessor = new DatagramProcessorImpl();
        soapActionProcessor = new SOAPActionProcessorImpl();
        genaEventProcessor = new GENAEventProcessorImpl();

        deviceDescriptorBinder = new UDA10DeviceDescriptorBinderSAXImpl();
        serviceDescriptorBinder = new UDA10ServiceDescriptorBinderSAXImpl();

        // build BASE URL
        if (null != localInetAddress) {
            if (localInetAddress instanceof Inet6Address) {
                baseUrl = "http://[" + localInetAddress.getHostAddress() + "]" + ":" + this.listenPort;
            } else {
                baseUrl = "http://" + localInetAddress.getHostAddress() + ":" + this.listenPort;
            }
        }
        new Namespace(baseUrl);

        // Sets a JVM-wide system property that names the XmlPull SAX2 driver as the default SAX
        // parser. It affects every later SAX reader created through the default factory, not only
        // this configuration.
        System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
    }

    @Override
    public DatagramIO createDatagramIO(NetworkAddressFactory networkAddressFactory, UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory) {
        // The datagram IO uses a default DatagramIOConfigurationImpl, and the network address
        // factory argument is not used here.
        datagramIO = new DatagramIOImpl(new DatagramIOConfigurationImpl(), configuration, protocolFactory);
        return datagramIO;
    }
    @Override
    public DatagramProcessor createDatagramProcessor() {
        datagramProcessor = new DatagramProcessorImpl();
        return datagramProcessor;
    }
    @Override
    public DeviceDescriptorBinder createDeviceDescriptorBinderUDA10() {
        deviceDescriptorBinder = new UDA10DeviceDescriptorBinderSAXImpl();
        return deviceDescriptorBinder;
    }
    @Override
    public GENAEventProcessor createGENAEventProcessor() {
        genaEventProcessor = new GENAEventProcessorImpl();
        return genaEventProcessor;
    }
    @Override
    public MulticastReceiver createMulticastReceiver(NetworkAddressFactory networkAddressFactory, UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory) {
        try {
            this.multicastGroup = InetAddress.getByName("239.255.255.250");
        }catch (UnknownHostException e) {}
        // The constructor already receives the group and port; the setters below write the same
        // values again and then add the datagram size limit.
        MulticastReceiverConfigurationImpl configurationImpl = new MulticastReceiverConfigurationImpl(this.multicastGroup, this.port);
        configurationImpl.setGroup(multicastGroup);
        configurationImpl.setPort(port);
        configurationImpl.setMaxDatagramBytes(maxDatagramBytes);

        multicastReceiver = new MulticastReceiverImpl(configurationImpl, configuration, protocolFactory);
        return multicastReceiver;
    }
    @Override
    public Namespace createNamespace(String basePath) {
        return new Namespace(basePath);
    }
    @Override
    public NetworkAddressFactory createNetworkAddressFactory(int streamListenPort) {
        // Ignores streamListenPort; the address factory is built only from the WifiManager.
        return new AndroidNetworkAddressFactory(wifiManager);
    }
    @Override
    public SOAPActionProcessor createSOAPActionProcessor() {
        soapActionProcessor = new SOAPActionProcessorImpl();
        return soapActionProcessor;
    }
    @Override
    public ServiceDescriptorBinder createServiceDescriptorBinderUDA10() {
        serviceDescriptorBinder = new UDA10ServiceDescriptorBinderSAXImpl();
        return serviceDescriptorBinder;
    }
	@Override
	public StreamClient createStreamClient() {
        // Copies the current timeout, connection, charset, buffer and product fields into a fresh
        // client configuration. Changing a field later therefore does not affect a client that was
        // already built.
        StreamClientConfigurationImpl clientConfigurationImpl = new StreamClientConfigurationImpl();
        clientConfigurationImpl.setConnectionTimeoutSeconds(connectionTimeoutSeconds);
        clientConfigurationImpl.setMaxTotalConnections(maxTotalConnections);
        clientConfigurationImpl.setDataReadTimeoutSeconds(dataReadTimeoutSeconds);
        clientConfigurationImpl.setContentCharset(contentCharset);
        clientConfigurationImpl.setSocketBufferSize(socketBufferSize);
        clientConfigurationImpl.setProductName(productName);
        clientConfigurationImpl.setProductVersion(productVersion);

        streamClient = new StreamClientImpl(clientConfigurationImpl);
        return streamClient;
	}
	@Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {

        // The listen port is given to the constructor and set again. Buffer size and TCP_NODELAY
        // come from the fields, and the router is left null.
        StreamServerConfigurationImpl streamServerConfigurationImpl  = new StreamServerConfigurationImpl(listenPort);
        streamServerConfigurationImpl.setListenPort(listenPort);
        streamServerConfigurationImpl.setBufferSizeKilobytes(bufferSizeKilobytes);
        streamServerConfigurationImpl.setTcpNoDelay(tcpNoDelay);
        streamServerConfigurationImpl.setRouter(null);
        streamServer = new StreamServerImpl(streamServerConfigurationImpl);
        return streamServer;
    }
    @Override
    public DatagramProcessor getDatagramProcessor() {
        // Returns the static field, so the processor may have been built by another instance or by
        // a later create call.
        return datagramProcessor;
    }
    @Override
    public DeviceDescriptorBinder getDeviceDescriptorBinderUDA10() {
        return this.deviceDescriptorBinder;
    }
	@Override
    public GENAEventProcessor getGenaEventProcessor() {
        return genaEventProcessor;
    }
	@Override
    public InetAddress getLocalInetAddress() {
        return localInetAddress;
	}
	@Override
	public int getRegistryMaintenanceIntervalMillis() {
        // Asks Cling to run registry maintenance every 3000 ms, that is every three seconds.
        return 3000;
	}


    @Override
    public ServiceDescriptorBinder getServiceDescriptorBinderUDA10() {
		return this.serviceDescriptorBinder;
	}
	@Override
    public SOAPActionProcessor getSoapActionProcessor() {
        return soapActionProcessor;
	}

    /**
     * Like all the setters below, this only updates a field, so it takes effect on the next create
     * call that reads it.
     */
    @Override
    public void setBufferSizeKilobytes(int bufferSizeKilobytes) { this.bufferSizeKilobytes = bufferSizeKilobytes; }
    @Override
    public void setConnectionTimeoutSeconds(int connectionTimeoutSeconds) { this.connectionTimeoutSeconds = connectionTimeoutSeconds; }
    @Override
    public void setContentCharset(String contentCharset) { this.contentCharset = contentCharset; }
    @Override
    public void setDataReadTimeoutSeconds(int dataReadTimeoutSeconds) { this.dataReadTimeoutSeconds = dataReadTimeoutSeconds; }
    @Override
    public void setGroup(InetAddress group) {
        this.multicastGroup = group;
    }
    @Override
    public void setListenPort(int listenPort) { this.listenPort = listenPort; }
    @Override
    public void setLocalInetAddress(InetAddress localInetAddress) {
        this.localInetAddress = localInetAddress;
    }
    @Override
    public void setMaxDatagramBytes(int maxDatagramBytes) { this.maxDatagramBytes = maxDatagramBytes; }
    @Override
    public void setMaxTotalConnections(int maxTotalConnections) { this.maxTotalConnections = maxTotalConnections;}
    @Override
    public void setPort(int port) {this.port = port; }
    /**
     * Writes the static field, so the new name applies to stream clients that any instance creates
     * afterwards.
     */
    @Override
    public void setProductName(String name) { productName = name; }
    @Override
    public void setProductVersion(String version) { productVersion = version; }
    @Override
    public void setSocketBufferSize(int socketBufferSize) {this.socketBufferSize = socketBufferSize; }
    /**
     * The primitive argument is auto-boxed into the Boolean field, which createStreamServer then
     * passes on.
     */
    @Override
    public void setTcpNoDelay(boolean tcpNoDelay) { this.tcpNoDelay = tcpNoDelay; }

}
