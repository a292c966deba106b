/* Stand-in for Cling 1.x (UPnP library): a service of a remote device, with the URIs its description gives. */
package org.teleal.cling.model.meta;

import java.net.URI;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public class RemoteService extends Service {

    private final URI controlURI;

    public RemoteService(ServiceType serviceType, ServiceId serviceId, URI controlURI) {
        super(serviceType, serviceId);
        this.controlURI = controlURI;
    }

    @Override
    public RemoteDevice getDevice() {
        return (RemoteDevice) super.getDevice();
    }

    public URI getControlURI() {
        return controlURI;
    }
}
