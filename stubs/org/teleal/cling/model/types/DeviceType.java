/* Stand-in for Cling 1.x (UPnP library): a device type, urn:NAMESPACE:device:TYPE:VERSION. */
package org.teleal.cling.model.types;

public class DeviceType {

    private final String namespace;
    private final String type;
    private final int version;

    public DeviceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    /** Reads "urn:schemas-upnp-org:device:MediaServer:1"; a UPnP forum type gives a UDADeviceType. */
    public static DeviceType valueOf(String s) {
        String[] p = s.trim().split(":");
        if (p.length != 5 || !p[0].equalsIgnoreCase("urn") || !p[2].equals("device")) {
            // Cling throws InvalidValueException for this, not IllegalArgumentException.
            throw new IllegalArgumentException("Can't parse device type string: " + s);
        }
        int version = Integer.parseInt(p[4].trim());
        return UDADeviceType.DEFAULT_NAMESPACE.equals(p[1]) ? new UDADeviceType(p[3], version) : new DeviceType(p[1], p[3], version);
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":device:" + type + ":" + version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceType && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
