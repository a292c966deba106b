/* Stand-in for Cling 1.x (UPnP library): an answer to our M-SEARCH, handled as an alive announcement. */
package org.teleal.cling.protocol;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.IncomingDatagramMessage;

public class ReceivingSearchResponse extends ReceivingNotification {

    public ReceivingSearchResponse(UpnpService upnpService, IncomingDatagramMessage inputMessage) {
        super(upnpService, inputMessage);
    }

    @Override
    protected boolean isByeBye() {
        return false;
    }
}
