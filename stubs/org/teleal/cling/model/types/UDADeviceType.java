/* Stand-in for Cling 1.x (UPnP library): a device type of the UPnP forum's namespace. */
package org.teleal.cling.model.types;

public class UDADeviceType extends DeviceType {

    public static final String DEFAULT_NAMESPACE = "schemas-upnp-org";

    public UDADeviceType(String type, int version) {
        super(DEFAULT_NAMESPACE, type, version);
    }
}
