/*
 * Rebuilds the device lists from the UPnP registry and shows them in the activity's list view.
 * run() replaces the static eXportitClient.allDevices and mediaServers, walks local and then
 * remote devices, and puts every device into allDevices. Local media servers always go into
 * mediaServers; remote ones go in only when their UDN is not yet listed and their host has an
 * allowed address prefix. It then picks one list by showAllDevices, sets deviceCount to its size,
 * installs a new DeviceListAdapter with the click and selection listeners, and shows the list
 * unless listHidden is set. Because it calls view methods, it has to run on the thread that owns
 * the list view.
 */
package com.lorvivan.exportitcli.activity;

import android.view.View;

import com.lorvivan.exportitcli.R;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

import app.audioplayer.UpnpDeviceHolder;

public class DeviceListLoader implements Runnable {

    /**
     * Gives access to the activity and to the current field, which run() keeps pointing at the
     * holder it made last.
     */
    public final eXportitClient.DeviceListHost holder;
	/**
	 * This is only tested for null, and a null device makes run() do nothing.
	 */
	public final UpnpDeviceHolder device;
	
	public DeviceListLoader ( eXportitClient.DeviceListHost holder, UpnpDeviceHolder device )
	{
	    this.holder = holder;
	    this.device = device;
	}
	
	@Override
	public void run ()
	{
        if ( device == null )
        {
            return;
        }

        // The lists are replaced, not cleared, before the registry is read; with no service set
        // they stay empty, and an empty list is shown.
        eXportitClient.allDevices = new ArrayList<UpnpDeviceHolder>();
        eXportitClient.mediaServers = new ArrayList<UpnpDeviceHolder>();

        if ( eXportitClient.upnpService != null )
        {
            final Collection<LocalDevice> localDevices = eXportitClient.upnpService.getRegistry ().getLocalDevices ();

            for ( final Device localDevice : localDevices )
            {
                holder.current = new UpnpDeviceHolder ( localDevice );

                eXportitClient.allDevices.add ( holder.current );

                // The test is case-sensitive on the type string, so a type such as "MediaServer"
                // matches.
                if ( localDevice.getType ().getType ().contains ( "MediaServ" ) )
                {
                    // mediaServers gets its own holder, separate from the one added to allDevices.
                    eXportitClient.mediaServers.add ( new UpnpDeviceHolder ( localDevice ));
                }

            }

            final Collection<RemoteDevice> remoteDevices = eXportitClient.upnpService.getRegistry ().getRemoteDevices ();

            for ( final Device remoteDevice : remoteDevices )
            {
                holder.current = new UpnpDeviceHolder ( remoteDevice );

                eXportitClient.allDevices.add ( holder.current );

                if ( remoteDevice.getType ().getType ().contains ( "MediaServ" ) )
                {
                    // A server not listed yet is added below when its address passes the
                    // allowed-prefix check.
                    boolean alreadyListed = false;
                    // The UDN is compared with every entry so far, including local media servers
                    // added above, so a UDN already present is not added twice.
                    for ( int i=0; i<eXportitClient.mediaServers .size(); i++ ) {
                        if (eXportitClient.mediaServers.get(i).device.getIdentity().getUdn().equals (  remoteDevice.getIdentity().getUdn() ) )
                        {
                            alreadyListed =  true;
                        }
                    }
                        if ( !alreadyListed )
                        {


                            String location = "";

                            String host = "";
                            String presentationUrl = "";

                            DeviceDetails details = remoteDevice.getDetails();

                            if ( details != null )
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

                                // The base URL sets host; a presentation URL, when there is one,
                                // sets it again.
                                if ( location.length () > 3 )
                                {
                                    final String [] locationSplitted = location.split(":");
                                    if ( locationSplitted.length > 2 && locationSplitted[1].length () > 3 )
                                    {
                                        host = locationSplitted[1].substring(2);
                                    }
                                }
                                if (presentationUrl.length() > 3)
                                {
                                    String[] locationSplitted = presentationUrl.split(":");
                                    if ( locationSplitted.length > 2 && locationSplitted[1].length () > 3 )
                                    {
                                        // host part without the leading "//"
                                        host = locationSplitted[1].substring(2);
                                    }
                                }

                                // Hosts of three characters or fewer, including the empty default,
                                // skip the prefix check, so the server is not listed.
                                if ( host != null && host.length () > 3  )
                                {
                                    // keep servers whose address prefix matches one of the allowed prefixes
                                    int addressPrefix = holder.activity.hostPrefix(host );
                                    // hostPrefix returning 0 counts as no prefix, so such hosts
                                    // are never listed.
                                    if ( addressPrefix != 0 )
                                    {
                                        if (  ( addressPrefix == holder.activity.allowedPrefix1)
                                        ||
                                                ( addressPrefix == holder.activity.allowedPrefix2)
                                                ||
                                                (  addressPrefix == holder.activity. allowedPrefix3)
                                        ||
                                                ( addressPrefix == holder.activity.allowedPrefix4)
                                        ||
                                                ( addressPrefix == holder.activity.allowedPrefix5)
                                                )
                                        {
                                            eXportitClient.mediaServers.add ( new UpnpDeviceHolder ( remoteDevice ));
                                        }
                                    }
                                }
                            }
                        }
                }

            }
        }

        if ( holder.activity.showAllDevices )
        {
            // deviceCount has to equal the list size, because both row listeners loop up to it.
            holder.activity.deviceCount = eXportitClient.allDevices.size();
            holder.activity.deviceAdapter = holder.activity.new DeviceListAdapter(holder.activity.listContext, R.layout.device_child, eXportitClient.allDevices );
        }
        else
        {
            holder.activity.deviceCount = eXportitClient.mediaServers.size();
            holder.activity.deviceAdapter = holder.activity.new DeviceListAdapter( holder.activity.listContext,R.layout.device_child,  eXportitClient.mediaServers );
        }

        holder.activity.deviceListView.setAdapter( holder.activity.deviceAdapter);


        // These are the activity's shared listener instances, and they read the deviceCount and
        // deviceAdapter set just above.
        holder.activity.deviceListView.setOnItemClickListener(holder.activity.deviceClickListener);
        holder.activity.deviceListView.setOnItemSelectedListener(holder.activity.deviceSelectedListener);

        holder.activity.deviceListView.setItemsCanFocus(true);

        holder.activity.deviceListView.setAdapter( holder.activity.deviceAdapter );

        holder.activity.deviceListView.setItemsCanFocus(true);

        eXportitClient.fitListViewHeight ( holder.activity.deviceAdapter,holder.activity.deviceListView );

        holder.activity.deviceAdapter.notifyDataSetChanged();

        // With listHidden set, the list keeps its new data but its visibility is left as it was.
        if (!holder.activity.listHidden) {
            holder.activity.refreshCount = 0;
            holder.activity.deviceListView.invalidate();

            holder.activity.deviceListView.requestLayout();
            holder.activity.deviceListView.setVisibility ( View.VISIBLE );
            holder.activity.deviceListFrame.setVisibility(View.VISIBLE);
        }
    }
}
