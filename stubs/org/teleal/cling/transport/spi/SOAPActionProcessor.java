/* Stand-in for Cling 1.x (UPnP library): writes and reads SOAP action bodies (none are called yet). */
package org.teleal.cling.transport.spi;

public interface SOAPActionProcessor {
}
