/* Stand-in for Cling 1.x (UPnP library): a protocol that answers an HTTP request; run() makes the output message. */
package org.teleal.cling.protocol;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;

public abstract class ReceivingSync<IN extends StreamRequestMessage, OUT extends StreamResponseMessage> implements Runnable {

    protected final UpnpService upnpService;
    protected final IN inputMessage;
    private OUT outputMessage;

    protected ReceivingSync(UpnpService upnpService, IN inputMessage) {
        this.upnpService = upnpService;
        this.inputMessage = inputMessage;
    }

    public OUT getOutputMessage() {
        return outputMessage;
    }

    public void run() {
        outputMessage = executeSync();
    }

    protected abstract OUT executeSync();
}
