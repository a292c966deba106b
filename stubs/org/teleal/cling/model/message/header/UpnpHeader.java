/* Stand-in for Cling 1.x (UPnP library): a typed HTTP/SSDP header of a UPnP message. */
package org.teleal.cling.model.message.header;

public abstract class UpnpHeader<T> {

    /** The headers UPnP knows, by their HTTP name. */
    public enum Type {
        USN("USN"), NTS("NTS"), HOST("HOST"), SERVER("SERVER"), LOCATION("LOCATION"),
        MAX_AGE("CACHE-CONTROL"), CONTENT_TYPE("CONTENT-TYPE"), MAN("MAN"), MX("MX"), ST("ST"), EXT("EXT");

        private final String httpName;

        Type(String httpName) {
            this.httpName = httpName;
        }

        public String getHttpName() {
            return httpName;
        }
    }

    private T value;

    public void setValue(T value) {
        this.value = value;
    }

    /** The header's value as written in a message. */
    public String getString() {
        return value == null ? "" : value.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " '" + getString() + "'";
    }
}
