/* Stand-in for Cling 1.x (UPnP library): a UPnP message: operation, headers and body. */
package org.teleal.cling.model.message;

import java.nio.charset.StandardCharsets;

public abstract class UpnpMessage<O extends UpnpOperation> {

    public enum BodyType {
        STRING, BYTES
    }

    private final O operation;
    private UpnpHeaders headers = new UpnpHeaders();
    private BodyType bodyType = BodyType.STRING;
    private Object body;

    protected UpnpMessage(O operation) {
        this.operation = operation;
    }

    public O getOperation() {
        return operation;
    }

    public UpnpHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(UpnpHeaders headers) {
        this.headers = headers;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    public void setBody(BodyType bodyType, Object body) {
        this.bodyType = bodyType;
        this.body = body;
    }

    public boolean hasBody() {
        return body != null;
    }

    public String getBodyString() {
        if (body == null) {
            return null;
        }
        return bodyType == BodyType.STRING ? (String) body : new String((byte[]) body, StandardCharsets.UTF_8);
    }

    public byte[] getBodyBytes() {
        if (body == null) {
            return null;
        }
        return bodyType == BodyType.BYTES ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
    }

    public int getUdaMajorVersion() {
        return 1;
    }

    public int getUdaMinorVersion() {
        return 0;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + operation;
    }
}
