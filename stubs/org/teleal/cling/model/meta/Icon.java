/* Stand-in for Cling 1.x (UPnP library): a device icon; the app only names the type (it passes none). */
package org.teleal.cling.model.meta;

/**
 * Empty here, while Cling's Icon holds a MIME type, size, depth and URI.
 */
public class Icon {
}
