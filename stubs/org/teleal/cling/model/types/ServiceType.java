/* Stand-in for Cling 1.x (UPnP library): a service type, urn:NAMESPACE:service:TYPE:VERSION. */
package org.teleal.cling.model.types;

public class ServiceType {

    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    /** Reads "urn:schemas-upnp-org:service:ContentDirectory:1". */
    public static ServiceType valueOf(String s) {
        String[] p = s.trim().split(":");
        if (p.length != 5 || !p[0].equalsIgnoreCase("urn") || !p[2].equals("service")) {
            // Cling throws InvalidValueException for this, not IllegalArgumentException.
            throw new IllegalArgumentException("Can't parse service type string: " + s);
        }
        int version = Integer.parseInt(p[4].trim());
        return UDAServiceType.DEFAULT_NAMESPACE.equals(p[1]) ? new UDAServiceType(p[3], version) : new ServiceType(p[1], p[3], version);
    }

    /** Same namespace and type, and at least the given version. */
    public boolean implementsVersion(ServiceType that) {
        return that != null && namespace.equals(that.namespace) && type.equals(that.type) && version >= that.version;
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceType && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
