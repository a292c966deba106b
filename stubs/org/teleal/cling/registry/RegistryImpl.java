/* Stand-in for Cling 1.x (UPnP library): holds local and remote devices, tells listeners, and removes remote devices whose announcement expired. */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;

public class RegistryImpl implements Registry {

    private final UpnpService upnpService;
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UDN, LocalDevice> localDevices = new LinkedHashMap<>();
    private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<>();
    /** When each remote device's last announcement runs out, in milliseconds. */
    private final Map<UDN, Long> expiries = new LinkedHashMap<>();
    private final Timer maintenance = new Timer("UPnP registry maintenance", true);

    public RegistryImpl(UpnpService upnpService) {
        this.upnpService = upnpService;
        long interval = upnpService.getConfiguration().getRegistryMaintenanceIntervalMillis();
        maintenance.schedule(new TimerTask() {
            @Override
            public void run() {
                removeExpired();
            }
        }, interval, interval);
    }

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public Collection<RegistryListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    public synchronized Collection<LocalDevice> getLocalDevices() {
        return new ArrayList<>(localDevices.values());
    }

    public synchronized Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<>(remoteDevices.values());
    }

    public synchronized Collection<Device> getDevices() {
        List<Device> all = new ArrayList<>(localDevices.values());
        all.addAll(remoteDevices.values());
        return all;
    }

    public synchronized Device getDevice(UDN udn, boolean rootOnly) {
        for (Device root : getDevices()) {
            for (Device device : rootOnly ? List.of(root) : root.findDevices()) {
                if (device.getIdentity().getUdn().equals(udn)) {
                    return device;
                }
            }
        }
        return null;
    }

    public RemoteDevice getRemoteDevice(UDN udn, boolean rootOnly) {
        Device device = getDevice(udn, rootOnly);
        return device instanceof RemoteDevice ? (RemoteDevice) device : null;
    }

    public LocalDevice getLocalDevice(UDN udn, boolean rootOnly) {
        Device device = getDevice(udn, rootOnly);
        return device instanceof LocalDevice ? (LocalDevice) device : null;
    }

    public void addDevice(LocalDevice localDevice) {
        synchronized (this) {
            // The device is only stored here, while Cling also announces it with SSDP alive
            // notifications.
            localDevices.put(localDevice.getIdentity().getUdn(), localDevice);
        }
        // Listeners run on the caller's thread here, while Cling hands them to its registry
        // listener executor.
        for (RegistryListener listener : listeners) {
            listener.localDeviceAdded(this, localDevice);
        }
    }

    public void addDevice(RemoteDevice remoteDevice) {
        UDN udn = remoteDevice.getIdentity().getUdn();
        boolean known;
        synchronized (this) {
            known = remoteDevices.put(udn, remoteDevice) != null;
            expiries.put(udn, expiry(remoteDevice.getIdentity()));
        }
        for (RegistryListener listener : listeners) {
            if (known) {
                listener.remoteDeviceUpdated(this, remoteDevice);
            } else {
                listener.remoteDeviceAdded(this, remoteDevice);
            }
        }
    }

    public boolean update(RemoteDeviceIdentity identity) {
        RemoteDevice device;
        synchronized (this) {
            device = remoteDevices.get(identity.getUdn());
            if (device == null) {
                return false;
            }
            expiries.put(identity.getUdn(), expiry(identity));
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceUpdated(this, device);
        }
        return true;
    }

    private static long expiry(RemoteDeviceIdentity identity) {
        Integer maxAge = identity.getMaxAgeSeconds();
        return System.currentTimeMillis() + (maxAge == null ? 1800 : maxAge) * 1000L;
    }

    public boolean removeDevice(LocalDevice localDevice) {
        synchronized (this) {
            // No byebye is sent here, unlike Cling, which announces a local device's removal.
            if (localDevices.remove(localDevice.getIdentity().getUdn()) == null) {
                return false;
            }
        }
        for (RegistryListener listener : listeners) {
            listener.localDeviceRemoved(this, localDevice);
        }
        return true;
    }

    public boolean removeDevice(RemoteDevice remoteDevice) {
        synchronized (this) {
            if (remoteDevices.remove(remoteDevice.getIdentity().getUdn()) == null) {
                return false;
            }
            expiries.remove(remoteDevice.getIdentity().getUdn());
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceRemoved(this, remoteDevice);
        }
        return true;
    }

    public boolean removeDevice(UDN udn) {
        Device device = getDevice(udn, true);
        if (device instanceof LocalDevice) {
            return removeDevice((LocalDevice) device);
        }
        return device instanceof RemoteDevice && removeDevice((RemoteDevice) device);
    }

    /** Removes the remote devices that did not announce themselves again within their max-age. */
    protected void removeExpired() {
        List<RemoteDevice> expired = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (Map.Entry<UDN, Long> entry : expiries.entrySet()) {
                if (entry.getValue() < now) {
                    expired.add(remoteDevices.get(entry.getKey()));
                }
            }
        }
        for (RemoteDevice device : expired) {
            removeDevice(device);
        }
    }

    public void shutdown() {
        maintenance.cancel();
        for (RegistryListener listener : listeners) {
            listener.beforeShutdown(this);
        }
        synchronized (this) {
            remoteDevices.clear();
            expiries.clear();
            localDevices.clear();
        }
        for (RegistryListener listener : listeners) {
            listener.afterShutdown();
        }
    }
}
