/* Stand-in for Cling 1.x (UPnP library): a device this program offers itself. */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {

    private final LocalService[] services;
    private final LocalDevice[] embeddedDevices;

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon icon, LocalService[] services) {
        this(identity, type, details, icon == null ? null : new Icon[]{icon}, services, null);
    }

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon[] icons, LocalService[] services, LocalDevice[] embeddedDevices) {
        super(identity, type, details, icons);
        this.services = services == null ? new LocalService[0] : services;
        this.embeddedDevices = embeddedDevices == null ? new LocalDevice[0] : embeddedDevices;
        adopt();
    }

    @Override
    public LocalService[] getServices() {
        return services;
    }

    @Override
    public LocalDevice[] getEmbeddedDevices() {
        return embeddedDevices;
    }
}
