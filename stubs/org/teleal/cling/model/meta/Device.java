/* Stand-in for Cling 1.x (UPnP library): a UPnP device, its services and embedded devices. */
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;

public abstract class Device {

    private final DeviceIdentity identity;
    private final DeviceType type;
    private final DeviceDetails details;
    private Device parentDevice;

    protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details) {
        this.identity = identity;
        this.type = type;
        this.details = details;
    }

    /** Sets the back links of the services and embedded devices; subclasses call it once built. */
    protected void adopt() {
        for (Service service : getServices()) {
            service.setDevice(this);
        }
        for (Device embedded : getEmbeddedDevices()) {
            embedded.parentDevice = this;
        }
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public abstract Service[] getServices();

    public abstract Device[] getEmbeddedDevices();

    public boolean hasServices() {
        return getServices().length > 0;
    }

    public boolean hasEmbeddedDevices() {
        return getEmbeddedDevices().length > 0;
    }

    public boolean isRoot() {
        return parentDevice == null;
    }

    public Device getRoot() {
        return isRoot() ? this : parentDevice.getRoot();
    }

    /** This device and all its embedded devices, depth first. */
    public List<Device> findDevices() {
        List<Device> all = new ArrayList<>();
        all.add(this);
        for (Device embedded : getEmbeddedDevices()) {
            all.addAll(embedded.findDevices());
        }
        return all;
    }

    /** The first service of this type (or a later version) here or in an embedded device, else null. */
    public Service findService(ServiceType serviceType) {
        for (Device device : findDevices()) {
            for (Service service : device.getServices()) {
                if (service.getServiceType() != null && service.getServiceType().implementsVersion(serviceType)) {
                    return service;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && identity.equals(((Device) o).identity);
    }

    @Override
    public int hashCode() {
        return identity.hashCode();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + identity + ", " + type;
    }
}
