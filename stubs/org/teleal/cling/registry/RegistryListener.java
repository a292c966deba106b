/* Stand-in for Cling 1.x (UPnP library): told when the registry's devices change. */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public interface RegistryListener {

    /** A device was announced and its description is being fetched. */
    void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device);

    /** Its description could not be fetched or read; the device is not added. */
    void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex);

    void remoteDeviceAdded(Registry registry, RemoteDevice device);

    /** The device announced itself again (its expiry was renewed). */
    void remoteDeviceUpdated(Registry registry, RemoteDevice device);

    /** The device said byebye, or its announcement expired. */
    void remoteDeviceRemoved(Registry registry, RemoteDevice device);

    void localDeviceAdded(Registry registry, LocalDevice device);

    void localDeviceRemoved(Registry registry, LocalDevice device);

    void beforeShutdown(Registry registry);

    void afterShutdown();
}
