/* Stand-in for Cling 1.x (UPnP library): fetches and reads a new device's description, then adds it to the registry. */
package org.teleal.cling.protocol;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;
import org.teleal.cling.model.message.UpnpRequest;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class RetrieveRemoteDescriptors implements Runnable {

    /** Descriptions being fetched, by stack: the many announcements of one device start one retrieval. */
    private static final Set<List<Object>> activeRetrievals = ConcurrentHashMap.newKeySet();

    private final UpnpService upnpService;
    private final RemoteDevice remoteDevice;

    public RetrieveRemoteDescriptors(UpnpService upnpService, RemoteDevice remoteDevice) {
        this.upnpService = upnpService;
        this.remoteDevice = remoteDevice;
    }

    public void run() {
        List<Object> retrieval = List.of(upnpService, remoteDevice.getIdentity().getDescriptorURL());
        if (!activeRetrievals.add(retrieval)) {
            return;
        }
        try {
            describe();
        } finally {
            activeRetrievals.remove(retrieval);
        }
    }

    private void describe() {
        Registry registry = upnpService.getRegistry();
        if (registry.getRemoteDevice(remoteDevice.getIdentity().getUdn(), true) != null) {
            return;
        }
        for (RegistryListener listener : registry.getListeners()) {
            listener.remoteDeviceDiscoveryStarted(registry, remoteDevice);
        }
        try {
            URL url = remoteDevice.getIdentity().getDescriptorURL();
            StreamResponseMessage response = upnpService.getRouter().send(new StreamRequestMessage(UpnpRequest.Method.GET, url.toURI()));
            if (response == null) {
                throw new IOException("No answer for device description " + url);
            }
            if (response.getOperation().isFailed() || !response.hasBody()) {
                throw new IOException("Device description " + url + ": " + response.getOperation());
            }
            // The device is added from its device description alone, while Cling first fetches and
            // reads each service's description.
            registry.addDevice(upnpService.getConfiguration().getDeviceDescriptorBinderUDA10().describe(remoteDevice, response.getBodyString()));
        } catch (Exception e) {
            for (RegistryListener listener : registry.getListeners()) {
                listener.remoteDeviceDiscoveryFailed(registry, remoteDevice, e);
            }
        }
    }
}
