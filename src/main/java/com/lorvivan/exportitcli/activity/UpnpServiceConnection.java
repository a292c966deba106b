/*
 * Connects the activity to the bound UPnP service and fills its device lists. On connection it
 * stores the binder and service in static eXportitClient fields and rebuilds allDevices and
 * mediaServers from the registry. It also adds remote media servers whose host has an allowed
 * prefix to activity.subnetServers. It then registers activity.registryListener on the registry,
 * starts a search for all devices, and sends message 1777 to the service messenger. Disconnection,
 * a dead binding and a null binding each clear the static service and binder, which other classes
 * check before touching the registry.
 */
package com.lorvivan.exportitcli.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.teleal.cling.model.message.header.STAllHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

import app.audioplayer.UpnpDeviceHolder;
import app.audioplayer.UpnpServiceBinder;

    public class UpnpServiceConnection implements ServiceConnection {

        /**
         * Activity that owns the binding flag, subnetServers, the allowed prefixes, the registry
         * listener and the messenger.
         */
        public final eXportitClient activity;
        public UpnpServiceConnection(final eXportitClient context ) { this.activity = context;}

        @Override
        public void onServiceDisconnected ( ComponentName name )
        {
            // Clearing the static service makes the null checks elsewhere, such as in
            // DeviceListLoader, skip registry access until the next connection.
            eXportitClient.upnpService = null;

            eXportitClient.upnpBinder = null;
        }

        @Override
        public void onServiceConnected ( final ComponentName name, final IBinder service )
        {
            // binding is cleared first, so it ends false whether or not the cast below works.
            activity.binding= false;

            try
            {
                // A binder of another class makes the cast throw; the binder is reset and no
                // service is fetched, yet the lists below are still replaced and message 1777 is
                // still sent.
                eXportitClient.upnpBinder = (UpnpServiceBinder) service;
            }
            catch ( Exception ex )
            {
                activity.binding = false;
                eXportitClient.upnpBinder = null;
            }

            if ( eXportitClient.upnpBinder != null )
            {
                eXportitClient.upnpService = eXportitClient.upnpBinder.getService ();
            }

            // Without a service, the new lists stay empty.
            eXportitClient.allDevices = new ArrayList<UpnpDeviceHolder> ();
            eXportitClient.mediaServers = new ArrayList<UpnpDeviceHolder> ();

            if ( eXportitClient.upnpService != null )
            {
                final Collection<LocalDevice> localDevices = eXportitClient.upnpService.getRegistry ().getLocalDevices ();

                for ( final Device localDevice : localDevices )
                {

                    // Devices with no type are skipped and appear in neither list.
                    if ( localDevice.getType () != null )
                    {
                        final UpnpDeviceHolder current = new UpnpDeviceHolder ( localDevice );

                        // Local media servers go into mediaServers without any address check, and
                        // allDevices receives a separate holder.
                        if ( localDevice.getType ().getType ().contains ( "MediaServ" ) )
                        {
                            eXportitClient.mediaServers.add ( current );
                        }
                        eXportitClient.allDevices.add ( new UpnpDeviceHolder ( localDevice ) );
                    }
                }

                final Collection<RemoteDevice> remoteDevices = eXportitClient.upnpService.getRegistry ().getRemoteDevices ();

                for ( final Device remoteDevice : remoteDevices )
                {

                    if ( remoteDevice.getType () != null )
                    {
                        UpnpDeviceHolder current = new UpnpDeviceHolder(remoteDevice);
                        if (remoteDevice.getType().getType().contains("MediaServ")) {
                            // Every remote media server goes into mediaServers here; the UDN and
                            // prefix checks below only decide subnetServers.
                            eXportitClient.mediaServers.add(current);

                            boolean alreadyListed = false;
                            // subnetServers is not reset here, so the UDN check keeps a server
                            // from being added again on a later connection.
                            for (int i = 0; i < activity.subnetServers.size(); i++) {
                                if (activity.subnetServers.get(i).getIdentity().getUdn().equals(remoteDevice.getIdentity().getUdn())) {
                                    alreadyListed = true;
                                }
                            }
                            if (!alreadyListed)
                            {

                                String location = "";

                                String host = "";
                                String presentationUrl = "";

                                DeviceDetails details = remoteDevice.getDetails();

                                if (details != null)
                                {

                                    URL baseURL = details.getBaseURL();
                                    URI presURL = details.getPresentationURI();
                                    final String fName = details.getFriendlyName();

                                    if (baseURL != null) {
                                        location = baseURL.toString(); // URL.toString()
                                    }
                                    if (presURL != null) {
                                        presentationUrl = presURL.toString(); // URI.toString();
                                    }

                                    if (location.length() > 3) {
                                        final String[] locationSplitted = location.split(":");

                                        if (locationSplitted.length > 2 && locationSplitted[1].length() > 3) {
                                            host = locationSplitted[1].substring(2);
                                        }

                                    }

                                    if (presentationUrl.length() > 3)
                                    {
                                        final String[] locationSplitted = presentationUrl.split(":");
                                        if (locationSplitted.length > 2 && locationSplitted[1].length() > 3) {
                                            // host part without the leading "//"
                                            host = locationSplitted[1].substring(2);
                                        }

                                    }
                                    if (host != null && host.length() > 3) {
                                        // remember servers whose address prefix matches one of the allowed prefixes
                                        int addressPrefix = activity.hostPrefix(host);
                                         // A prefix of 0 from hostPrefix means no match is tried.
                                         if (addressPrefix != 0 ) {
                                             if ((addressPrefix == activity.allowedPrefix1)
                                                     ||
                                                     (addressPrefix == activity.allowedPrefix2)
                                                     ||
                                                     (addressPrefix == activity.allowedPrefix3)
                                                     ||
                                                     (addressPrefix == activity.allowedPrefix4)
                                                     ||
                                                     (addressPrefix == activity.allowedPrefix5)
                                                     ) {
                                                 // The entry comes from getRemoteDevices, so it is a
                                                 // RemoteDevice.
                                                 activity.subnetServers.add((RemoteDevice) remoteDevice);
                                             }
                                         }
                                    }

                                }

                            }
                        }
                        // Every remote device with a type reaches allDevices, whether or not it is
                        // a media server.
                        eXportitClient.allDevices.add( current );
                    }
                }

                // The listener is added after the lists are built, and the search that follows
                // puts newly found devices into the registry it watches.
                eXportitClient.upnpService.getRegistry().addListener ( activity.registryListener );

                // STAllHeader is the ssdp:all search target, which asks every device on the
                // network to answer.
                eXportitClient.upnpService.getControlPoint().search ( new STAllHeader());

            }

            // Message 1777 goes out even when no service was obtained; a null messenger is checked
            // first, and a failed send is ignored.
            activity.serviceMessage  = Message.obtain(null, 1777, 0, 0, "OK");
            if (activity.serviceMessenger != null) {
                try {
                    activity.serviceMessenger.send(activity.serviceMessage);
                } catch (final RemoteException | RuntimeException e) {

                }
            }
        }

        @Override
        public void onBindingDied ( ComponentName name ) {

            // A dead binding is handled like a disconnection, and the binding flag is cleared as
            // well.
            activity.binding = false;

            eXportitClient.upnpService = null;

            eXportitClient.upnpBinder = null;
        }

        @Override
        public void onNullBinding ( ComponentName name ) {

            // A null binding leaves the same state: no service, no binder and binding false.
            activity.binding = false;

            eXportitClient.upnpService = null;

            eXportitClient.upnpBinder = null;
        }
}
