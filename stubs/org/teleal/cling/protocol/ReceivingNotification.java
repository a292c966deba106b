/* Stand-in for Cling 1.x (UPnP library): a NOTIFY: alive renews a known device or fetches a new one's description, byebye removes it. */
package org.teleal.cling.protocol;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;

public class ReceivingNotification extends ReceivingAsync {

    private static final Pattern MAX_AGE = Pattern.compile("max-age\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    public ReceivingNotification(UpnpService upnpService, IncomingDatagramMessage inputMessage) {
        super(upnpService, inputMessage);
    }

    /** The device's UDN from the USN header ("uuid:...::type"), or null. */
    protected UDN getUDN() {
        String usn = inputMessage.getHeaders().getFirstHeader(UpnpHeader.Type.USN);
        if (usn == null || !usn.trim().toLowerCase().startsWith(UDN.PREFIX)) {
            return null;
        }
        int end = usn.indexOf("::");
        return UDN.valueOf(end < 0 ? usn : usn.substring(0, end));
    }

    protected boolean isByeBye() {
        return "ssdp:byebye".equalsIgnoreCase(String.valueOf(inputMessage.getHeaders().getFirstHeader(UpnpHeader.Type.NTS)).trim());
    }

    @Override
    protected void execute() {
        UDN udn = getUDN();
        if (udn == null) {
            return;
        }
        if (isByeBye()) {
            RemoteDevice device = upnpService.getRegistry().getRemoteDevice(udn, true);
            if (device != null) {
                upnpService.getRegistry().removeDevice(device);
            }
            return;
        }
        String location = inputMessage.getHeaders().getFirstHeader(UpnpHeader.Type.LOCATION);
        String cacheControl = inputMessage.getHeaders().getFirstHeader(UpnpHeader.Type.MAX_AGE);
        Matcher maxAge = MAX_AGE.matcher(cacheControl == null ? "" : cacheControl);
        if (location == null || !maxAge.find()) {
            return;
        }
        RemoteDeviceIdentity identity;
        try {
            identity = new RemoteDeviceIdentity(udn, Integer.valueOf(maxAge.group(1)), new URL(location.trim()), inputMessage.getLocalAddress());
        } catch (MalformedURLException | NumberFormatException e) {
            return;
        }
        if (!upnpService.getRegistry().update(identity)) {
            upnpService.getConfiguration().getAsyncProtocolExecutor().execute(new RetrieveRemoteDescriptors(upnpService, new RemoteDevice(identity)));
        }
    }
}
