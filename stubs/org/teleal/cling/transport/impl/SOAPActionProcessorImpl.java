/* Stand-in for Cling 1.x (UPnP library): the SOAP action processor (no member is called yet). */
package org.teleal.cling.transport.impl;

import org.teleal.cling.transport.spi.SOAPActionProcessor;

/**
 * This class is empty, whereas Cling's class reads and writes SOAP action bodies.
 */
public class SOAPActionProcessorImpl implements SOAPActionProcessor {
}
