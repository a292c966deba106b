/* Stand-in for Cling 1.x (UPnP library): a protocol run for a received datagram. */
package org.teleal.cling.protocol;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.IncomingDatagramMessage;

public abstract class ReceivingAsync implements Runnable {

    protected final UpnpService upnpService;
    protected final IncomingDatagramMessage inputMessage;

    protected ReceivingAsync(UpnpService upnpService, IncomingDatagramMessage inputMessage) {
        this.upnpService = upnpService;
        this.inputMessage = inputMessage;
    }

    public void run() {
        execute();
    }

    protected abstract void execute();
}
