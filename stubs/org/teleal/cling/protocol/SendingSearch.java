/* Stand-in for Cling 1.x (UPnP library): sends an SSDP M-SEARCH to each multicast receiver's group and port. */
package org.teleal.cling.protocol;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.model.message.UpnpRequest;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.transport.impl.MulticastReceiverConfigurationImpl;
import org.teleal.cling.transport.spi.MulticastReceiver;

public class SendingSearch implements Runnable {

    private final UpnpService upnpService;
    private final UpnpHeader searchTarget;
    private final int mxSeconds;

    public SendingSearch(UpnpService upnpService, UpnpHeader searchTarget, int mxSeconds) {
        this.upnpService = upnpService;
        this.searchTarget = searchTarget;
        this.mxSeconds = mxSeconds;
    }

    public void run() {
        for (MulticastReceiver receiver : upnpService.getRouter().getMulticastReceivers()) {
            MulticastReceiverConfigurationImpl group = receiver.getConfiguration();
            OutgoingDatagramMessage<UpnpRequest> message = new OutgoingDatagramMessage<>(
                    new UpnpRequest(UpnpRequest.Method.MSEARCH), group.getGroup(), group.getPort());
            message.getHeaders().add(UpnpHeader.Type.HOST.getHttpName(), group.getGroup().getHostAddress() + ":" + group.getPort());
            message.getHeaders().add(UpnpHeader.Type.MAN.getHttpName(), "\"ssdp:discover\"");
            message.getHeaders().add(UpnpHeader.Type.MX.getHttpName(), String.valueOf(mxSeconds));
            message.getHeaders().add(UpnpHeader.Type.ST, searchTarget);
            // Sent once per receiver here, while Cling repeats each search several times with a
            // pause.
            upnpService.getRouter().send(message);
        }
    }
}
