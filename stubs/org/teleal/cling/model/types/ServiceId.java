/* Stand-in for Cling 1.x (UPnP library): a service id, urn:NAMESPACE:serviceId:ID. */
package org.teleal.cling.model.types;

public class ServiceId {

    private final String namespace;
    private final String id;

    public ServiceId(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getId() {
        return id;
    }

    public static ServiceId valueOf(String s) {
        String[] p = s.trim().split(":");
        if (p.length != 4 || !p[0].equalsIgnoreCase("urn") || !p[2].equals("serviceId")) {
            throw new IllegalArgumentException("Can't parse service id string: " + s);
        }
        // Never a UDAServiceId here, unlike Cling for the UPnP namespace.
        return new ServiceId(p[1], p[3]);
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":serviceId:" + id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceId && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
