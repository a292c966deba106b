/* Stand-in for Cling 1.x (UPnP library): NOTIFY and search answers go to discovery, HTTP requests to the registry's local devices. */
package org.teleal.cling.protocol;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.UpnpRequest;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.message.header.UpnpHeader;

public class ProtocolFactoryImpl implements ProtocolFactory {

    private final UpnpService upnpService;

    public ProtocolFactoryImpl(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public ReceivingAsync createReceivingAsync(IncomingDatagramMessage message) {
        if (message.getOperation() instanceof UpnpResponse) {
            return ((UpnpResponse) message.getOperation()).isFailed() ? null : new ReceivingSearchResponse(upnpService, message);
        }
        if (((UpnpRequest) message.getOperation()).getMethod() == UpnpRequest.Method.NOTIFY) {
            return new ReceivingNotification(upnpService, message);
        }
        // An M-SEARCH gets no protocol here, while Cling answers it for local devices.
        return null;
    }

    public ReceivingSync createReceivingSync(StreamRequestMessage message) {
        return new ReceivingRetrieval(upnpService, message);
    }

    public SendingSearch createSendingSearch(UpnpHeader searchTarget, int mxSeconds) {
        return new SendingSearch(upnpService, searchTarget, mxSeconds);
    }
}
