/* Stand-in for Cling 1.x (UPnP library): a service of a device. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public abstract class Service {

    private final ServiceType serviceType;
    private final ServiceId serviceId;
    private Device device;

    protected Service(ServiceType serviceType, ServiceId serviceId) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public ServiceId getServiceId() {
        return serviceId;
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        // Overwrites here, while Cling throws if a device is already set.
        this.device = device;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + serviceId;
    }
}
