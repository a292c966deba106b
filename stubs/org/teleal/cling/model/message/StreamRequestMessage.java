/* Stand-in for Cling 1.x (UPnP library): an HTTP request of the UPnP stack. */
package org.teleal.cling.model.message;

import java.net.URI;

public class StreamRequestMessage extends UpnpMessage<UpnpRequest> {

    public StreamRequestMessage(UpnpRequest.Method method, URI uri) {
        super(new UpnpRequest(method, uri));
    }

    public StreamRequestMessage(UpnpRequest.Method method, URI uri, String body) {
        this(method, uri);
        setBody(BodyType.STRING, body);
    }

    public URI getUri() {
        return getOperation().getURI();
    }
}
