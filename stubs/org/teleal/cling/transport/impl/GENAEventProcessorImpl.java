/* Stand-in for Cling 1.x (UPnP library): the GENA event processor (no member is called). */
package org.teleal.cling.transport.impl;

import org.teleal.cling.transport.spi.GENAEventProcessor;

/**
 * This class is empty, whereas Cling's class reads and writes GENA event bodies.
 */
public class GENAEventProcessorImpl implements GENAEventProcessor {
}
