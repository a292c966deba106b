/* Stand-in for Cling 1.x (UPnP library): data that is no UPnP message. */
package org.teleal.cling.transport.spi;

public class UnsupportedDataException extends RuntimeException {

    public UnsupportedDataException(String message) {
        super(message);
    }
}
