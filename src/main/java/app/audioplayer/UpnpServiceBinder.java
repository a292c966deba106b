package app.audioplayer;

import android.os.Binder;

import org.teleal.cling.UpnpService;

/**
 * What AndroidUpnpClientImpl returns from onBind: it hands the bound client the running UPnP stack.
 */
public class UpnpServiceBinder extends Binder {

    private final UpnpService upnpService;

    public UpnpServiceBinder(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public UpnpService getService() {
        return upnpService;
    }
}
