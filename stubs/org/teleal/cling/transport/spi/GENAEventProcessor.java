/* Stand-in for Cling 1.x (UPnP library): reads GENA event bodies (the app subscribes to none). */
package org.teleal.cling.transport.spi;

public interface GENAEventProcessor {
}
