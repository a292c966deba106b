/* Stand-in for Cling 1.x (UPnP library): the devices known to the UPnP service, and who listens for changes. */
package org.teleal.cling.registry;

import java.util.Collection;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;

public interface Registry {

    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    Collection<RegistryListener> getListeners();

    /** Root devices offered by this program. */
    Collection<LocalDevice> getLocalDevices();

    /** Root devices found on the network. */
    Collection<RemoteDevice> getRemoteDevices();

    /** Local and remote root devices. */
    Collection<Device> getDevices();

    /** The device (root or, unless rootOnly, embedded) with this UDN, else null. */
    Device getDevice(UDN udn, boolean rootOnly);

    RemoteDevice getRemoteDevice(UDN udn, boolean rootOnly);

    LocalDevice getLocalDevice(UDN udn, boolean rootOnly);

    void addDevice(LocalDevice localDevice);

    /** Adds the device, or replaces and renews a known one (listeners get added or updated). */
    void addDevice(RemoteDevice remoteDevice);

    /** Renews a known remote device's expiry from a new announcement; false if it is not known. */
    boolean update(RemoteDeviceIdentity identity);

    boolean removeDevice(LocalDevice localDevice);

    boolean removeDevice(RemoteDevice remoteDevice);

    boolean removeDevice(UDN udn);

    void shutdown();
}
