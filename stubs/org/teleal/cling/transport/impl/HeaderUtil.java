/* Stand-in for Cling 1.x (UPnP library): copies headers into a message. */
package org.teleal.cling.transport.impl;

import org.teleal.cling.model.message.UpnpHeaders;
import org.teleal.cling.model.message.UpnpMessage;

public class HeaderUtil {

    public static void add(UpnpMessage<?> message, UpnpHeaders headers) {
        message.getHeaders().addAll(headers);
    }
}
