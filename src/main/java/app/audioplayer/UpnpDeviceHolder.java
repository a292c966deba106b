package app.audioplayer;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.UDN;

/**
 * A device in the client's lists, with its UDN for matching.
 */
public class UpnpDeviceHolder {
    public final Device device;
    public final UDN udn;

    public UpnpDeviceHolder(Device device) {
        this.device = device;
        this.udn = device != null ? device.getIdentity().getUdn() : null;
    }

    @Override
    public String toString() {
        // The empty name keeps an ArrayAdapter row blank instead of showing null.
        return device != null && device.getDetails() != null ? device.getDetails().getFriendlyName() : "";
    }
}
