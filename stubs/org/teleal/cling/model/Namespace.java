/* Stand-in for Cling 1.x (UPnP library): the paths under which the stream server offers local devices. */
package org.teleal.cling.model;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public class Namespace {

    private final String basePath;

    public Namespace(String basePath) {
        this.basePath = basePath == null ? "" : basePath;
    }

    /** Where the description of this device is served: BASE/dev/UDN/desc. */
    public String getDescriptorPath(Device device) {
        return basePath + "/dev/" + device.getIdentity().getUdn().getIdentifierString() + "/desc";
    }

    /** The root of a local service's paths: BASE/dev/UDN/svc/NAMESPACE/ID. */
    public String getServicePath(Service service) {
        return basePath + "/dev/" + service.getDevice().getIdentity().getUdn().getIdentifierString()
                + "/svc/" + service.getServiceId().getNamespace() + "/" + service.getServiceId().getId();
    }
}
