/*
 * Mirrors cast discovery events into the UPnP side of the app. When a device is added,
 * onDeviceAdded builds a LocalDevice from the friendly name, with a fixed UDN and a UDA device
 * type "Chromecast" version 2. It adds that device to the registry of the static
 * eXportitClient.upnpService when that service is set. When a device is updated, onDeviceUpdated
 * passes the discovery id and friendly name to the static eXportitClient.chromecastSender. Each
 * callback first needs event.getInfo() to be non-null, and onDeviceRemoved only reads host names.
 */
package com.lorvivan.exportitcli.activity;

import cast.DiscoveryCallback;
import cast.DiscoveryEvent;
import cast.DiscoveryInfo;

import java.net.InetAddress;

import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

public class ChromecastDiscoveryListener implements DiscoveryCallback {

    public ChromecastDiscoveryListener(eXportitClient client) {
    }

    @Override
    public void onDeviceAdded(final DiscoveryEvent event) {
        final DiscoveryInfo info = event.getInfo();

        // Events without discovery info are ignored entirely.
        if ( info != null ) {
            String[] hostNames = info.getHostNames();

            String deviceName = info.getFriendlyName();

            info.getId();

            info.getModel();

            String url = null;

            InetAddress[] addresses = info.getAddresses();

            InetAddress devIP = null;

            // Only the first address and the first host name are taken; a null or empty array
            // leaves the value null.
            if ((addresses != null) && (addresses.length > 0)) {
                devIP = addresses[0];
            }

            if ((hostNames != null) && (hostNames.length > 0)) {
                url = hostNames[0];
            }

            // The UDN comes from a fixed string rather than from the discovery id, so every device
            // added here carries the same identity.
            UDN udn = new UDN("ChromecastDevice");

            DeviceType type = new UDADeviceType("Chromecast", 2);

            LocalDevice device = null;
            try {
                DeviceDetails details = new DeviceDetails(deviceName);

                // The LocalDevice goes into the running UPnP service's registry, where the device
                // list finds it; a construction failure is ignored.
                device = new LocalDevice(new DeviceIdentity(udn),
                        type,
                        details,
                        (Icon) null,
                        new LocalService[]{}
                );


            } catch (Exception e) {

            }
            // device stays null when the LocalDevice constructor threw, and then nothing is
            // registered.
            if (device != null) {
                device.getIdentity().getUdn();
                // upnpService is null until UpnpServiceConnection has bound the service and again
                // after it disconnects, so the add is skipped in those periods.
                if (eXportitClient.upnpService != null) {
                    eXportitClient.upnpService.getRegistry().addDevice(device);
                }
            }
        }
    }

    @Override
    public void onDeviceRemoved(final DiscoveryEvent event) {

        final DiscoveryInfo info = event.getInfo();

        if ( info != null ) {
            String[] hostNames = info.getHostNames();
        }
    }

    @Override
    public void onDeviceUpdated(final DiscoveryEvent event) {

        final DiscoveryInfo info = event.getInfo();

        if ( info != null ) {
            String[] hostNames = info.getHostNames();

            String deviceName = info.getFriendlyName();

            // Here the discovery id, not a fixed string, becomes the key handed to register.
            String udn =  info.getId();

            info.getModel();


            String url = null;

            InetAddress[] addresses = info.getAddresses();

            InetAddress devIP = null;

            if ((addresses != null) && (addresses.length > 0)) {
                devIP = addresses[0];
            }

            if ((hostNames != null) && (hostNames.length > 0)) {
                url = hostNames[0];
            }

            // Registration is skipped when no sender exists, and an exception from register is
            // swallowed so the callback returns normally.
            if (eXportitClient.chromecastSender != null) {
                try {
                    eXportitClient.chromecastSender.register(udn, deviceName);
                } catch (Exception e) {
                }
            }


        }
    }
}
