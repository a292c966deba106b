/* Stand-in for Cling 1.x (UPnP library): a transport part that could not start (e.g. its port is taken). */
package org.teleal.cling.transport.spi;

public class InitializationException extends RuntimeException {

    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
