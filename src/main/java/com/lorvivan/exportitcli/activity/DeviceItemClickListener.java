/*
 * Handles a tap on a row of the device list, unless activity.busy is set. It colors the tapped
 * row's type and name texts and its background, and resets the background and text colors of the
 * other visible rows up to activity.deviceCount. It then acts on the tapped entry of
 * activity.deviceAdapter. An entry that is not a media server gets a description through
 * activity.showDeviceInfo: an HTML page of services and embedded devices for a LocalDevice, or the
 * descriptor URL for any other device. A media server becomes the static
 * eXportitClient.selectedServer, and message 8003 goes to activity.serviceMessenger.
 */
package com.lorvivan.exportitcli.activity;

import android.graphics.Color;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivan.exportitcli.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;

import app.audioplayer.ErrorLogger;

public class DeviceItemClickListener implements OnItemClickListener {

    /**
     * Activity whose busy flag, deviceCount, deviceAdapter, serviceMessage and serviceMessenger
     * this listener reads or sets.
     */
    public final eXportitClient activity;
    public DeviceItemClickListener(eXportitClient context ) { this.activity = context;}

       @Override
        public void onItemClick(AdapterView<?> listView, View selectedView, int position,
                                         long id)
        {
            final SimpleDateFormat sdf = new SimpleDateFormat ( "HH:mm:ss" );
            final String formattedDate = sdf.format ( new Date () );

            // A tap while busy is dropped before any row changes color or any message is sent.
            if ( activity.busy)
            {
                return;
            }

            LinearLayout v = null;

            try
            {

                // A row that is not a LinearLayout leaves v null, so its background is not changed
                // but its texts still are.
                v = (  LinearLayout )  selectedView;
            }catch ( Exception ex )
            {

            }

            TextView typeView = null;
            if ( selectedView != null )
            {
                // typeView is declared outside this block because the dispatch further down reads
                // it again.
                typeView = (TextView) selectedView.findViewById ( R.id.device_child_Type );

                final TextView name = (TextView) selectedView.findViewById ( R.id.device_child_Name );

                if ( typeView != null )
                {
                    typeView.setTextColor ( Color.parseColor ( "#22dd22" ) );
                }

                if ( name != null )
                {
                    name.setTextColor ( Color.parseColor ( "#22dd22" ) );
            }

                String deviceType = "";

                String deviceFriendlyName = "";

                // Any failure here, such as a missing type or name view, leaves both strings
                // empty; these copies are only used inside this block.
                try
                {
                    // Lowercasing with Locale.ENGLISH keeps the later "mediaserver" test
                    // independent of the device's default locale.
                    deviceType = typeView.getText ().toString ().toLowerCase ( Locale.ENGLISH );
                    deviceFriendlyName = name.getText ().toString ();
                }
                catch ( Throwable tr)
                {

                }

                // Rows from 0 up to position - 1 are reset; for position 0 there are no rows above
                // to reset.
                if ( position > 0 )
                {
                    View row = null;
                    // getChildAt counts from the first visible row while position counts from the
                    // top of the adapter, so the first visible position is taken off; a row
                    // outside the visible ones gives null and is skipped.
                    for ( int k= 0; k<position; k++ )
                    {
                        try
                        {
                            row = listView.getChildAt ( k - listView.getFirstVisiblePosition () );
                        }
                        catch ( Exception ex )
                        {
                            ErrorLogger.log(ex, new StringBuilder("deviceItemSelectedListener  exception 2 "), "eXportClApp");
                        }

                        // getChildAt gives null for rows that are not on screen, so only visible
                        // rows are reset; a row that is not a LinearLayout throws, and the
                        // exception is logged.
                        if ( row != null )
                        {
                            try
                            {
                                ( (  LinearLayout ) row).setBackgroundColor ( Color.parseColor ( "#e0e0ff" ) );

                                final TextView type2 = (TextView) row.findViewById ( R.id.device_child_Type );

                                final TextView name2 = (TextView) row.findViewById ( R.id.device_child_Name );

                                if ( type2 != null )
                                {
                                    type2.setTextColor ( Color.parseColor ( "#222222" ) );
                                }
                                if ( name2 != null )
                                {
                                    name2.setTextColor ( Color.parseColor ( "#222222" ) );
                                }
                            }
                            catch ( Exception ex )
                            {
                                ErrorLogger.log(ex, new StringBuilder("deviceItemSelectedListener  exception 3 "), "eXportClApp");
                            }
                        }

                    }
                }

                // The tapped row is colored after the rows above it, and only rows below it are
                // reset afterwards, so its own background stays.
                if ( v != null)
                {
                    v.setBackgroundColor ( Color.parseColor ( "#ffffc8d8" ) );
                }

                // Rows after the tapped one are reset the same way up to deviceCount, which
                // DeviceListLoader sets to the size of the list it gives the adapter; for example,
                // position 2 with deviceCount 5 visits rows 3 and 4.
                if ( position+1 < activity.deviceCount )
                {
                    View row = null;
                    final int k = position + 1;
                    for ( int k2= k; k2<activity.deviceCount; k2++ )
                    {
                        try
                        {
                            row = listView.getChildAt ( k2 - listView.getFirstVisiblePosition () );
                        }
                        catch ( Exception ex )
                        {
                            ErrorLogger.log(ex, new StringBuilder("deviceItemSelectedListener  exception 4 "), "eXportClApp");
                        }

                        if ( row != null )
                        {
                            try
                            {
                                ( (  LinearLayout ) row).setBackgroundColor ( Color.parseColor ( "#e0e0ff" ) );

                                final TextView type2 = (TextView) row.findViewById ( R.id.device_child_Type );

                                final TextView name2 = (TextView) row.findViewById ( R.id.device_child_Name );

                                if ( type2 != null )
                                {
                                    type2.setTextColor ( Color.parseColor ( "#222222" ) );
                                }
                                if ( name2 != null )
                                {
                                    name2.setTextColor ( Color.parseColor ( "#222222" ) );
                                }
                            }
                            catch ( Exception ex )
                            {
                                ErrorLogger.log(ex, new StringBuilder("deviceItemSelectedListener  exception 5 "), "eXportClApp");
                            }
                        }
                    }
                }

            }

            // The type is read again from typeView; with a null selectedView, typeView stays null
            // and the tap ends after this point with no action.
            String deviceType = "";

            String url = "";
            if ( typeView != null )
            {

                try
                {
                    deviceType = typeView.getText ().toString().toLowerCase(Locale.ENGLISH );
                }
                catch ( Throwable tr)
                {

                }

                // A type text that contains "mediaserver", or has at most one character, goes to
                // the selection branch; any other text shows device information. For example
                // "urn:schemas-upnp-org:device:mediarenderer:1" shows info, while
                // "urn:schemas-upnp-org:device:mediaserver:1" selects.
                if ( !deviceType.contains("mediaserver") && deviceType.length () > 1  )
                {
                    // The exact class is compared, not instanceof, so only instances of
                    // LocalDevice itself take the HTML path; every other device is handled as a
                    // RemoteDevice.
                    final Class <?> clazz = activity.deviceAdapter.getItem ( position ).device.getClass();
                    if ( LocalDevice.class.equals ( clazz ))
                    {
                        final LocalDevice device = (LocalDevice) activity.deviceAdapter.getItem ( position ).device;

                        // The page is built by string concatenation, and its stylesheet link is
                        // relative, so help.css is resolved against wherever showDeviceInfo loads
                        // the page from.
                        String descrString = "<html>\n" +
                                " <head>\n" +
                                "   <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                                "   <meta name=\"viewport\" content=\"initial-scale=1.0,width=device-width\">\n" +
                                "   <link rel=\"stylesheet\" type=\"text/css\" href=\"help.css\">   \n" +
                                " </head><body><h3>Local device: ";

                        // Without details, the heading has no name and the type line is left out.
                        if ( device.getDetails () != null  ) {
                            descrString = descrString + device.getDetails ().getFriendlyName () + "</h3>\r\n<p>  Type: " + device.getType ().getType () + "</p>\r\n";
                        }

                        final LocalService[] services = device.getServices ();

                        descrString = descrString + "<ul>";
                        // Each service of the device becomes one list item showing its service
                        // type.
                        for ( final Service s : services ) {
                            descrString = descrString + "<li> service: " + s.getServiceType ().getType () + "</li>\n";
                        }
                        descrString = descrString + "</ul>";

                        // Embedded devices are listed two levels deep: each embedded device with
                        // its services, then the devices embedded in it with theirs.
                        if ( device.hasEmbeddedDevices() )
                        {
                            descrString = descrString + "<ul>";

                            final LocalDevice[] internDevicesArr =  device.getEmbeddedDevices();

                            for ( final LocalDevice embDev : internDevicesArr)
                            {
                                // Embedded entries that are null or have no type are skipped
                                // without any output.
                                if ( embDev == null || embDev.getType () ==  null )
                                {
                                    continue;
                                }

                                if ( embDev.getDetails () != null )
                                {
                                    descrString = descrString
                                            + "<li>embedded device: " + embDev.getDetails().getFriendlyName() + "<br>  Type: " + embDev.getType().getType() + "\n";
                                }

                                if ( embDev.hasServices () )
                                {
                                    descrString = descrString + "<ul>";

                                    for ( final LocalService embeddedService : embDev.getServices () )
                                    {
                                        descrString = descrString + "<li>embedded service: " + embeddedService.getServiceType ().getType () + "</li>\n";
                                    }

                                    descrString = descrString + "</ul>";
                                }

                                if ( embDev.hasEmbeddedDevices() )
                                {
                                    descrString = descrString + "<ul>";

                                    final ArrayList<Device> internInternDevicesArr = new ArrayList<Device>();
                                    if ( device.hasEmbeddedDevices() )
                                    {
                                        for ( final Device nestedDevice : embDev.getEmbeddedDevices() )
                                        {
                                            if ( nestedDevice != null && nestedDevice.getType () != null )
                                            {
                                                // Each nested device gives its name and type in one
                                                // item, followed by its own services as a sub-list.
                                                descrString = descrString + "<li> embedded device: " + nestedDevice.getDetails ().getFriendlyName () + "<br>  Type: " + nestedDevice.getType ().getType () + "</li>\n";

                                                if ( nestedDevice.hasServices () )
                                                {
                                                    descrString = descrString + "<ul>";

                                                    for ( final Service embeddedService : nestedDevice.getServices () )
                                                    {
                                                        descrString = descrString + "<li>embedded service: " + embeddedService.getServiceType ().getType () + "</li>\n";
                                                    }

                                                    descrString = descrString + "</ul>";
                                                }
                                            }
                                        }
                                    }

                                    descrString = descrString + "</ul>";
                                }

                                descrString = descrString + "</li>";
                            }

                            descrString = descrString + "</ul>";
                        }

                        descrString = descrString + "</body></html>";

                        // showDeviceInfo receives the finished HTML here, while the remote branch
                        // passes it a URL instead.
                        activity.showDeviceInfo(descrString);
                    }
                    else
                    {
                        // For a remote device, the description shown is its descriptor URL, the
                        // address of its device description document.
                        url = ((  RemoteDevice )   activity.deviceAdapter.getItem(position).device).getIdentity ().getDescriptorURL ().toString ();

                        activity.showDeviceInfo ( url  );
                    }
                }
                else
                {
                    // The adapter entry is checked again by its own device type, not by the row
                    // text, before it is selected.
                    final Device device =  activity.deviceAdapter.getItem(position).device;
                    if (device != null && device.getType () != null && device.getType ().getType () != null ) {
                        if (device.getType ().getType ().toLowerCase ().contains ("mediaserver")) {
                            // The static field is set even if the send below fails.
                            eXportitClient.selectedServer = device;

                            // Message 8003 is stored in activity.serviceMessage and then sent; a
                            // null messenger throws NullPointerException, which the
                            // RuntimeException catch absorbs along with a failed send.
                            activity.serviceMessage = Message.obtain(null, 8003);
                            try {
                                activity.serviceMessenger.send(activity.serviceMessage);
                            } catch (final RemoteException | RuntimeException e) {

                            }
                        }

                    }

                }
            }

        }

}
