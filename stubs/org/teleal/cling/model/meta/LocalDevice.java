/* Stand-in for Cling 1.x (UPnP library): a device this program offers itself. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {

    private final LocalService[] services;

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon icon, LocalService[] services) {
        super(identity, type, details);
        this.services = services == null ? new LocalService[0] : services;
        // The icon argument is ignored here, unlike Cling, which keeps the device's icons.
        adopt();
    }

    @Override
    public LocalService[] getServices() {
        return services;
    }

    @Override
    public LocalDevice[] getEmbeddedDevices() {
        return new LocalDevice[0];
    }
}
