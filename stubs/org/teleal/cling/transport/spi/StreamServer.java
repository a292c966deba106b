/* Stand-in for Cling 1.x (UPnP library): the HTTP server of the stack. */
package org.teleal.cling.transport.spi;

import java.net.InetAddress;

import org.teleal.cling.transport.Router;

public interface StreamServer extends Runnable {

    void init(InetAddress bindAddress, Router router) throws InitializationException;

    void stop();
}
