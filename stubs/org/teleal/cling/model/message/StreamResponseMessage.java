/* Stand-in for Cling 1.x (UPnP library): an HTTP response of the UPnP stack. */
package org.teleal.cling.model.message;

public class StreamResponseMessage extends UpnpMessage<UpnpResponse> {

    public StreamResponseMessage(UpnpResponse operation) {
        super(operation);
    }

    public StreamResponseMessage(UpnpResponse.Status status) {
        this(new UpnpResponse(status));
    }

    /** A 200 OK response with this body. */
    public StreamResponseMessage(String body) {
        this(UpnpResponse.Status.OK);
        setBody(BodyType.STRING, body);
    }
}
