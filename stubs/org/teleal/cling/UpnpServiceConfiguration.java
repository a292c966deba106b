/* Stand-in for Cling 1.x (UPnP library): what a UPnP stack is built from: transport parts, processors, binders and settings. */
package org.teleal.cling;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;

import org.teleal.cling.binding.xml.DeviceDescriptorBinder;
import org.teleal.cling.binding.xml.ServiceDescriptorBinder;
import org.teleal.cling.model.Namespace;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.transport.spi.DatagramIO;
import org.teleal.cling.transport.spi.DatagramProcessor;
import org.teleal.cling.transport.spi.GENAEventProcessor;
import org.teleal.cling.transport.spi.MulticastReceiver;
import org.teleal.cling.transport.spi.NetworkAddressFactory;
import org.teleal.cling.transport.spi.SOAPActionProcessor;
import org.teleal.cling.transport.spi.StreamClient;
import org.teleal.cling.transport.spi.StreamServer;

public interface UpnpServiceConfiguration {

    NetworkAddressFactory createNetworkAddressFactory();

    NetworkAddressFactory createNetworkAddressFactory(int streamListenPort);

    DatagramIO createDatagramIO(NetworkAddressFactory networkAddressFactory, UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory);

    MulticastReceiver createMulticastReceiver(NetworkAddressFactory networkAddressFactory, UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory);

    StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory);

    StreamClient createStreamClient();

    DatagramProcessor createDatagramProcessor();

    SOAPActionProcessor createSOAPActionProcessor();

    GENAEventProcessor createGENAEventProcessor();

    DeviceDescriptorBinder createDeviceDescriptorBinderUDA10();

    ServiceDescriptorBinder createServiceDescriptorBinderUDA10();

    Namespace createNamespace(String basePath);

    DatagramProcessor getDatagramProcessor();

    SOAPActionProcessor getSoapActionProcessor();

    GENAEventProcessor getGenaEventProcessor();

    DeviceDescriptorBinder getDeviceDescriptorBinderUDA10();

    ServiceDescriptorBinder getServiceDescriptorBinderUDA10();

    Namespace getNamespace();

    InetAddress getLocalInetAddress();

    int getRegistryMaintenanceIntervalMillis();

    /** Runs the protocols: received datagrams, searches, description retrieval. */
    ExecutorService getAsyncProtocolExecutor();

    void shutdown();
}
