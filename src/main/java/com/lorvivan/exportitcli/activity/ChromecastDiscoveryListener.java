package com.lorvivan.exportitcli.activity;

import cast.DiscoveryCallback;
import cast.DiscoveryEvent;
import cast.DiscoveryInfo;

import java.net.InetAddress;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

/**
 * Turns cast discovery events into device data; only updates are forwarded, to chromecastSender.
 */
public class ChromecastDiscoveryListener implements DiscoveryCallback {

    public ChromecastDiscoveryListener(eXportitClient client) {
    }

    @Override
    public void onDeviceAdded(final DiscoveryEvent event) {
        final DiscoveryInfo info = event.getInfo();

        if ( info != null ) {
            String[] address = info.getHostNames();

            String deviceName = info.getFriendlyName();

            info.getId();

            info.getModel();

            String url = null;

            InetAddress[] resultNames = info.getAddresses();

            InetAddress devIP = null;

            if ((resultNames != null) && (resultNames.length > 0)) {
                devIP = resultNames[0];
            }

            if ((address != null) && (address.length > 0)) {
                url = address[0];
            }

            // Every Chromecast gets this same fixed UDN, so it cannot tell two devices apart.
            UDN udn = new UDN("ChromecastDevice");

            DeviceType type = new UDADeviceType("Chromecast", 2);

            Device d = null;
            try {
                DeviceDetails details = new DeviceDetails(deviceName);

                // The LocalDevice goes into the running UPnP service's registry, where the device
                // list finds it; a construction failure is ignored.
                d = new LocalDevice(new DeviceIdentity(udn),
                        type,
                        details,
                        (Icon) null,
                        new LocalService[]{}
                );


            } catch (Exception e) {

            }
            if (d != null) {
                d.getIdentity().getUdn();
                if (eXportitClient.upnpService != null) {
                    eXportitClient.upnpService.getRegistry().addDevice((LocalDevice) d);
                }
            }
        }
    }

    @Override
    public void onDeviceRemoved(final DiscoveryEvent event) {

        final DiscoveryInfo info = event.getInfo();

        if ( info != null ) {
            String[] address = info.getHostNames();
        }
    }

    @Override
    public void onDeviceUpdated(final DiscoveryEvent event) {

        final DiscoveryInfo info = event.getInfo();

        if ( info != null ) {
            String[] address = info.getHostNames();

            String deviceName = info.getFriendlyName();

            String udn =  info.getId();

            info.getModel();


            String url = null;

            InetAddress[] resultNames = info.getAddresses();

            InetAddress devIP = null;

            if ((resultNames != null) && (resultNames.length > 0)) {
                devIP = resultNames[0];
            }

            if ((address != null) && (address.length > 0)) {
                url = address[0];
            }

            if (eXportitClient.chromecastSender != null) {
                try {
                    // Registers under the discovery id, keyed by udn with deviceName; failures are
                    // swallowed and a missing sender skips the step.
                    eXportitClient.chromecastSender.register(udn, deviceName);
                } catch (Exception e) {
                }
            }


        }
    }
}
