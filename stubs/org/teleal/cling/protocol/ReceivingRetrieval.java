/* Stand-in for Cling 1.x (UPnP library): answers a GET for a local device's description from the registry, anything else with 404. */
package org.teleal.cling.protocol;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.Namespace;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;
import org.teleal.cling.model.message.UpnpRequest;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.message.header.ContentTypeHeader;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;

public class ReceivingRetrieval extends ReceivingSync<StreamRequestMessage, StreamResponseMessage> {

    public ReceivingRetrieval(UpnpService upnpService, StreamRequestMessage inputMessage) {
        super(upnpService, inputMessage);
    }

    @Override
    protected StreamResponseMessage executeSync() {
        if (inputMessage.getOperation().getMethod() != UpnpRequest.Method.GET || inputMessage.getUri() == null) {
            return new StreamResponseMessage(UpnpResponse.Status.NOT_FOUND);
        }
        Namespace namespace = upnpService.getConfiguration().getNamespace();
        String path = inputMessage.getUri().getPath();
        for (LocalDevice root : upnpService.getRegistry().getLocalDevices()) {
            for (Device device : root.findDevices()) {
                if (namespace.getDescriptorPath(device).equals(path)) {
                    StreamResponseMessage response = new StreamResponseMessage(
                            upnpService.getConfiguration().getDeviceDescriptorBinderUDA10().generate((LocalDevice) device, namespace));
                    response.getHeaders().add(UpnpHeader.Type.CONTENT_TYPE, new ContentTypeHeader());
                    return response;
                }
            }
        }
        // Service descriptions and icons get 404 here, while Cling serves them too.
        return new StreamResponseMessage(UpnpResponse.Status.NOT_FOUND);
    }
}
