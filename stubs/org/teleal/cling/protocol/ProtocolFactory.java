/* Stand-in for Cling 1.x (UPnP library): picks the protocol that handles a received message or sends a search. */
package org.teleal.cling.protocol;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.header.UpnpHeader;

public interface ProtocolFactory {

    /** The protocol for a received SSDP datagram, or null when it needs none. */
    ReceivingAsync createReceivingAsync(IncomingDatagramMessage message);

    /** The protocol that answers an HTTP request to the stream server. */
    ReceivingSync createReceivingSync(StreamRequestMessage message);

    SendingSearch createSendingSearch(UpnpHeader searchTarget, int mxSeconds);
}
