package com.lorvivan.exportitcli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivan.exportitcli.R;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.header.STAllHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

import app.audioplayer.AddLanguageDialog;
import app.audioplayer.AndroidNetworkAddressFactory;
import app.audioplayer.AppState;
import app.audioplayer.AudioPlayerDialog;
import app.audioplayer.BackgroundTask;
import app.audioplayer.DownloadDialogListener;
import app.audioplayer.MediaItemHolder;
import app.audioplayer.NoOpDialogListener;
import app.audioplayer.FocusRequestListener;
import app.audioplayer.ImageViewerDialog;
import app.audioplayer.SimpleBackgroundTask;
import app.audioplayer.UpnpDeviceHolder;
import app.audioplayer.UpnpServiceBinder;
import app.audioplayer.VideoPlayerDialog;
import cast.CastSender;
import cast.Discovery;

/**
 * The main client screen: binds the app's UPnP service and lists the devices it finds; a tap on
 * a media server opens it for browsing.
 */
public class eXportitClient extends Activity {

    /* The UPnP service and the shared device lists */
    public static UpnpService upnpService = null;
    public static UpnpServiceBinder upnpBinder = null;
    public static ArrayList<UpnpDeviceHolder> allDevices = new ArrayList<UpnpDeviceHolder>();
    public static ArrayList<UpnpDeviceHolder> mediaServers = new ArrayList<UpnpDeviceHolder>();
    /**
     * Guarded by synchronizing on the list itself; DeviceUpdateTask writes it from a background
     * thread.
     */
    public static ArrayList<UpnpDeviceHolder> discoveredDevices = new ArrayList<UpnpDeviceHolder>();
    /**
     * DeviceListTask replaces this list whole instead of changing it in place, so a reader holding
     * the old list sees it unchanged.
     */
    public static ArrayList<UpnpDeviceHolder> shownDevices = new ArrayList<UpnpDeviceHolder>();
    public static ArrayList<UpnpDeviceHolder> knownDevices = new ArrayList<UpnpDeviceHolder>();
    public static Device selectedServer = null;
    public static CastSender chromecastSender = null;
    private Discovery chromecastDiscovery = null;

    /* Downloads */
    public static Intent downloadIntent = null;
    public static String savedFilesDir = "/saved_files";
    public static String extStorageDir = "";
    public static String savedFileName = "";
    public EditText savedFilesDirEdit;
    public String downloadUrl = "";
    public int urlNumber = 1;
    public int fileType = 0;

    public Context context = null;
    public Context listContext = null;
    public boolean busy = false;
    public boolean binding = false;
    public boolean showAllDevices = false;
    public boolean listHidden = false;
    public boolean highlightSelection = true;
    public boolean deviceListInUse = false;
    public boolean serverListInUse = false;
    public boolean transferListInUse = false;
    public int refreshCount = 0;
    public int deviceCount = 0;
    public ArrayList<RemoteDevice> subnetServers = new ArrayList<RemoteDevice>();
    // First address bytes of the private, link-local and loopback ranges
    public int allowedPrefix1 = 10;
    public int allowedPrefix2 = 172;
    public int allowedPrefix3 = 192;
    public int allowedPrefix4 = 169;
    public int allowedPrefix5 = 127;

    public DeviceListAdapter deviceAdapter;
    public ListView deviceListView;
    public FrameLayout deviceListFrame;
    public View footerView;
    public View focusView;
    public TextView statusText;
    public DeviceItemClickListener deviceClickListener;
    public DeviceItemSelectedListener deviceSelectedListener;
    public DeviceSpinner deviceSpinner;
    public DeviceListHost listHost;
    public UpnpServiceConnection serviceConnection;
    public final ClientRegistryListener registryListener = new ClientRegistryListener();

    /* Messages from the UPnP service, the players and the downloader reach clientHandler */
    public final Handler clientHandler = new ClientHandler();
    public Message serviceMessage;
    /**
     * The service, the players and the downloader all reply through this messenger to
     * clientHandler on the main thread.
     */
    public Messenger serviceMessenger = new Messenger(clientHandler);
    public Messenger messenger = serviceMessenger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        listContext = this;
        AppState.setActivity(this);  // the players and the language dialog work on the client's activity
        setContentView(R.layout.exportitclient);
        // getExternalFilesDir gives null when shared storage is unavailable. The path is then
        // empty and the mkdirs result is ignored.
        extStorageDir = getExternalFilesDir(null) != null ? getExternalFilesDir(null).getAbsolutePath() : "";
        new File(extStorageDir + savedFilesDir).mkdirs();

        statusText = findViewById(R.id.statusText);
        deviceListFrame = findViewById(R.id.deviceListFrame);
        deviceListView = findViewById(R.id.deviceList);
        focusView = deviceListView;
        footerView = LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, deviceListView, false);
        ((TextView) footerView).setText(R.string.searching);
        footerView.setOnFocusChangeListener(new FocusRequestListener(this));
        deviceClickListener = new DeviceItemClickListener(this);
        deviceSelectedListener = new DeviceItemSelectedListener(this);
        deviceSpinner = new DeviceSpinner();
        listHost = new DeviceListHost(this);
        // The adapter is backed by mediaServers itself.
        deviceAdapter = new DeviceListAdapter(listContext, R.layout.device_child, mediaServers);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(deviceClickListener);
        browseListView = findViewById(R.id.browseList);
        browseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> list, View row, int position, long id) {
                // Taps are ignored while a browse is running, so a second request cannot push onto
                // browseStack out of order.
                if (busy) return;
                Object entry = browseEntries.get(position);
                if (entry instanceof Container) browse(((Container) entry).getId());
                else openItem((MediaItemHolder) entry);
            }
        });
        browseListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> list, View row, int position, long id) {
                Object entry = browseEntries.get(position);
                // Containers are not consumed, so the long press falls through.
                if (!(entry instanceof MediaItemHolder)) return false;
                offerDownload((MediaItemHolder) entry);
                return true;
            }
        });
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                browseUp();
            }
        });

        findViewById(R.id.refreshButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (upnpService != null) {
                    // Answers arrive as registry events, not as a return value.
                    upnpService.getControlPoint().search(new STAllHeader());
                }
                clientHandler.post(new SendOkRunnable(eXportitClient.this));
            }
        });
        final Button showAll = findViewById(R.id.showAllButton);
        showAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showAllDevices = !showAllDevices;
                showAll.setText(showAllDevices ? R.string.media_servers : R.string.all_devices);
                clientHandler.post(new ReloadRunnable(eXportitClient.this));
            }
        });

        // The app's own UPnP service; UpnpServiceConnection fills the lists once it is bound.
        serviceConnection = new UpnpServiceConnection(this);
        // BIND_AUTO_CREATE starts the service if needed, and the MESSENGER extra gets the 5001
        // reply once bound.
        bindService(new Intent(this, AndroidUpnpClientImpl.class).putExtra("MESSENGER", serviceMessenger),
                serviceConnection, Context.BIND_AUTO_CREATE);
        startChromecastDiscovery();
    }

    /** Looks for cast devices on the Wi-Fi address; the listener registers them with chromecastSender. */
    private void startChromecastDiscovery() {
        chromecastSender = new CastSender();
        InetAddress address = new AndroidNetworkAddressFactory((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getWifiAddress();
        // Without a Wi-Fi address there is no discovery, but chromecastSender is still set to a
        // sender.
        if (address == null) return;
        chromecastDiscovery = new Discovery(address, new ChromecastDiscoveryListener(this));
        chromecastDiscovery.start();
    }

    @Override
    protected void onDestroy() {
        if (chromecastDiscovery != null) chromecastDiscovery.stop();
        // The listener is removed before unbinding, since unbinding can end the service and its
        // onDestroy shuts the stack down.
        if (upnpService != null) upnpService.getRegistry().removeListener(registryListener);
        if (serviceConnection != null) unbindService(serviceConnection);
        super.onDestroy();
    }

    /** Saves one of the splash's language codes and restarts through the splash, which applies it. */
    public void chooseLanguage(View view) {
        final String[] codes = new SplashClient().languageCodes;
        new AlertDialog.Builder(this).setTitle(R.string.language_choose).setItems(codes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit writes synchronously, so the language is stored before the splash starts
                // and reads it.
                getSharedPreferences("DDCSexportitPrefs", Context.MODE_PRIVATE).edit().putString("LANGUAGE", codes[which]).commit();
                startActivity(new Intent(eXportitClient.this, SplashClient.class));
                finish();
            }
        }).show();
    }

    public void openAddLanguage(View view) {
        new AddLanguageDialog(this).show();
    }

    /** Rebuilds the list on screen from the registry. */
    public void reloadDevices() {
        // With no device visited yet, a holder with a null device and null udn stands in.
        new DeviceListLoader(listHost, listHost.current != null ? listHost.current : new UpnpDeviceHolder(null)).run();
    }

    /** The first number of a dotted address such as "192.168.1.5", or 0 if there is none. */
    public int hostPrefix(String host) {
        try {
            return Integer.parseInt(host.substring(0, host.indexOf('.')));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Shows a device's details: an HTML page for a local device, the descriptor URL for a remote one. */
    public void showDeviceInfo(String info) {
        // Only text that starts with exactly "<html>" is rendered as HTML.
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_info)
                .setMessage(info.startsWith("<html>") ? Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY) : info)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Sets the list's height to the sum of its rows, so that it fits in a scrolling frame. */
    public static void fitListViewHeight(ListAdapter adapter, ListView listView) {
        // The list view must already have layout params, meaning it sits in a layout.
        if (adapter == null || listView == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows. Three 48px rows with 2px dividers and 8px padding top
        // and bottom give 144 + 4 + 16 = 164. An empty adapter leaves just the padding.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void adjustListView(ListAdapter adapter, ListView listView) {
        fitListViewHeight(adapter, listView);
    }

    /* Browsing the selected server */
    public final ArrayList<String> browseStack = new ArrayList<String>();
    public final ArrayList<Object> browseEntries = new ArrayList<Object>();
    public ListView browseListView;

    /** Lists the direct children of a container of the selected server. */
    public void browse(final String containerId) {
        // Without a selected server offering ContentDirectory, nothing happens and busy is left as
        // it was.
        final Service directory = selectedServer == null ? null
                : selectedServer.findService(new UDAServiceType("ContentDirectory"));
        if (directory == null) return;
        busy = true;
        // Browse runs on the executor's thread and its callbacks arrive there too, hence each
        // posts back to clientHandler.
        SimpleBackgroundTask.executor.execute(new Browse(directory, containerId) {
            @Override
            public void received(final DIDLContent didl) {
                clientHandler.post(new Runnable() {
                    public void run() {
                        busy = false;
                        // The id is pushed only on success, so the top of the stack is always the
                        // container on screen. A failure leaves both the stack and the list as
                        // they were.
                        browseStack.add(containerId);
                        showContent(directory, didl);
                    }
                });
            }

            @Override
            public void failure(final String message) {
                clientHandler.post(new Runnable() {
                    public void run() {
                        busy = false;
                        statusText.setText(message);
                    }
                });
            }
        });
    }

    /** Puts a container's children on screen: its containers, then its items. */
    public void showContent(Service directory, DIDLContent didl) {
        // Entries and labels are built in the same order, so a row's position indexes
        // browseEntries.
        browseEntries.clear();
        ArrayList<String> labels = new ArrayList<String>();
        for (Container container : didl.getContainers()) {
            browseEntries.add(container);
            // Brackets mark containers in the list.
            labels.add("[" + container.getTitle() + "]");
        }
        for (Item item : didl.getItems()) {
            MediaItemHolder holder = new MediaItemHolder(item, directory);
            browseEntries.add(holder);
            labels.add(holder.toString());
        }
        browseListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        browseListView.setVisibility(View.VISIBLE);
        deviceListView.setVisibility(View.GONE);
        findViewById(R.id.backButton).setVisibility(View.VISIBLE);
        listHidden = true;
    }

    /** Goes up one container, or back to the device list from the root. */
    public void browseUp() {
        // The top is the container on screen; the entry under it is the parent, and it is popped
        // too because browse pushes it again on success. For example, [0, A, B] leads to browsing
        // A, giving [0, A]; [0] goes back to the devices.
        if (!browseStack.isEmpty()) browseStack.remove(browseStack.size() - 1);
        if (browseStack.isEmpty()) {
            browseListView.setVisibility(View.GONE);
            findViewById(R.id.backButton).setVisibility(View.GONE);
            listHidden = false;
            reloadDevices();
        } else {
            browse(browseStack.remove(browseStack.size() - 1));
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes up a container while browsing, and leaves only from the device list.
        if (!browseStack.isEmpty()) browseUp();
        else super.onBackPressed();
    }

    /** The MIME type of an item's first resource, such as "audio/mpeg". */
    private static String mimeType(Item item) {
        Res res = item.getFirstResource();
        return res == null ? "" : res.getContentFormat();
    }

    /** The items of the shown container whose MIME type starts with the kind, tapped one first. */
    private ArrayList<Item> playlist(String kind, Item first) {
        ArrayList<Item> list = new ArrayList<Item>();
        // The tapped item comes first, then the others in screen order; comparing by reference
        // skips the tapped one. A null first gives all items of the kind.
        if (first != null) list.add(first);
        for (Object entry : browseEntries) {
            if (entry instanceof MediaItemHolder) {
                Item item = (Item) ((MediaItemHolder) entry).item;
                if (item != first && mimeType(item).startsWith(kind)) list.add(item);
            }
        }
        return list;
    }

    /** Writes a playlist as the players read it: URL0000, DURATION0000, SUBTITLE0000, IMAGE0000, ... */
    private void writePlaylist(String preferences, ArrayList<Item> items, ArrayList<Item> images) {
        // Clearing first drops the keys of an earlier, longer playlist, such as a stale URL0005.
        SharedPreferences.Editor editor = getSharedPreferences(preferences, MODE_PRIVATE).edit().clear();
        for (int i = 0; i < items.size(); i++) {
            Res res = items.get(i).getFirstResource();
            // Keys are padded to four digits: item 7 is "URL0007".
            editor.putString("URL" + String.format("%04d", i), res.getValue());
            editor.putString("DURATION" + String.format("%04d", i), res.getDuration() == null ? "0" : res.getDuration());
            editor.putString("SUBTITLE" + String.format("%04d", i), "none");  // one per URL; 5 characters or fewer is no subtitle
            for (Res other : items.get(i).getResources()) {
                // When several resources match, the last one wins.
                if (other.getContentFormat().contains("subrip") || other.getValue().endsWith(".srt")) {
                    editor.putString("SUBTITLE" + String.format("%04d", i), other.getValue());
                }
            }
        }
        // A null images list writes no IMAGE keys.
        for (int i = 0; images != null && i < images.size(); i++) {
            editor.putString("IMAGE" + String.format("%04d", i), images.get(i).getFirstResource().getValue());
        }
        // commit is synchronous, so the player finds the playlist when it starts.
        editor.commit();
    }

    /** The intent the players read: the first URL, the number of URLs and the reply messenger. */
    private Intent playerIntent(Class<?> player, ArrayList<Item> items) {
        // Without a player class, this is a bare intent whose extras the dialogs read.
        Intent intent = player == null ? new Intent() : new Intent(this, player);
        // items must not be empty.
        intent.putExtra("playURI", items.get(0).getFirstResource().getValue());
        intent.putExtra("urlNb", items.size());
        intent.putExtra("MESSENGER", messenger);
        intent.putExtra("ExtStorageDir", extStorageDir);
        intent.putExtra("ImageDisplayDelay", 4);
        return intent;
    }

    /** Opens an item in the player for its kind; other items are offered for download. */
    public void openItem(MediaItemHolder holder) {
        Item item = (Item) holder.item;
        String mime = mimeType(item);
        if (mime.startsWith("audio")) {
            ArrayList<Item> tracks = playlist("audio", item);
            // Only the audio playlist carries the container's images.
            writePlaylist("eXport-itClientMusic", tracks, playlist("image", null));
            startActivity(playerIntent(AudioPlayerActivity.class, tracks));
        } else if (mime.startsWith("video")) {
            ArrayList<Item> videos = playlist("video", item);
            writePlaylist("eXport-itClientVideo", videos, null);
            startActivity(playerIntent(VideoPlayerActivity.class, videos));
        } else if (mime.startsWith("image")) {
            ArrayList<Item> images = playlist("image", item);
            writePlaylist("eXport-itClientImages", images, null);
            new ImageViewerDialog(this, "", "", "", playerIntent(null, images)).show();
        } else {
            offerDownload(holder);
        }
    }

    /** The second choice for audio and video: the app's own small players. */
    public void openInDialog(MediaItemHolder holder) {
        Item item = (Item) holder.item;
        if (mimeType(item).startsWith("audio")) {
            ArrayList<Item> tracks = playlist("audio", item);
            writePlaylist("eXport-itClientMusic", tracks, null);
            new AudioPlayerDialog(this, tracks.get(0).getFirstResource().getValue(), "", "", playerIntent(null, tracks)).show();
        } else if (mimeType(item).startsWith("video")) {
            ArrayList<Item> videos = playlist("video", item);
            writePlaylist("eXport-itClientVideo", videos, null);
            SharedPreferences entries = getSharedPreferences("eXport-itClientVideo", MODE_PRIVATE);
            for (int i = 0; i < videos.size(); i++) {  // the small player reads "videoUrl|subtitleUrl"
                String subtitle = entries.getString("SUBTITLE" + String.format("%04d", i), "none");
                // Only a real subtitle path is joined on, since "none" has just four characters;
                // the URL becomes "videoUrl|subtitleUrl".
                if (subtitle.length() > 5) entries.edit().putString("URL" + String.format("%04d", i), videos.get(i).getFirstResource().getValue() + "|" + subtitle).commit();
            }
            new VideoPlayerDialog(this, "", "", "", playerIntent(null, videos)).show();
        }
    }

    /** The channel modes: video channels 1-3, audio 4-6 and image 7-9; a long press plays a video channel in the small player. */
    public void chooseChannel(View view) {
        final String[] channels = {"Video 1", "Video 2", "Video 3", "Audio 4", "Audio 5", "Audio 6", "Image 7", "Image 8", "Image 9"};
        final AlertDialog choice = new AlertDialog.Builder(this).setTitle(R.string.channels).setItems(channels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is 0-based: 0 to 2 are video, 3 to 5 audio and 6 to 8 image.
                Intent intent = channelIntent(which + 1);
                if (which < 3) startActivity(intent.setClass(eXportitClient.this, VideoPlayerActivity.class));
                else if (which < 6) startActivity(intent.setClass(eXportitClient.this, AudioPlayerActivity.class));
                else new ImageViewerDialog(eXportitClient.this, "", "", "", intent).show();
            }
        }).show();
        // show() has built the list view, so it can be reached here.
        choice.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> list, View row, int which, long id) {
                // Audio and image rows are not consumed.
                if (which >= 3) return false;
                choice.dismiss();
                new VideoPlayerDialog(eXportitClient.this, "", "", "", channelIntent(which + 1)).show();
                return true;
            }
        });
    }

    /** The extras a player reads for a channel: its number, its name as the companion server knows it, and no slideshow timer. */
    private Intent channelIntent(int channel) {
        return new Intent().putExtra("MCAST_CHANNEL", channel).putExtra("MESSENGER", messenger)
                .putExtra("ExtStorageDir", extStorageDir).putExtra("ImageDisplayDelay", 0)
                .putExtra("playURI", channel < 4 ? "Video" + channel : channel < 7 ? "Audio" + (channel - 3) : "Image" + (channel - 6));
    }

    /** The download dialog: the folder to save in, then DownLoaderService fetches the item. */
    public void offerDownload(final MediaItemHolder holder) {
        Item item = (Item) holder.item;
        String mime = mimeType(item);
        downloadUrl = item.getFirstResource().getValue();
        urlNumber = 1;
        // 1 is video, 2 audio, 3 image and 4 anything else.
        fileType = mime.startsWith("video") ? 1 : mime.startsWith("audio") ? 2 : mime.startsWith("image") ? 3 : 4;
        String name = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        savedFileName = item.getTitle() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        savedFilesDirEdit = new EditText(this);
        savedFilesDirEdit.setText(savedFilesDir);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.download) + ": " + item.getTitle())
                .setMessage(R.string.download_folder)
                .setView(savedFilesDirEdit)
                .setPositiveButton(R.string.download, new DownloadDialogListener(this))
                .setNegativeButton(android.R.string.cancel, new NoOpDialogListener(this))
                .setNeutralButton(R.string.play_with_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openInDialog(holder);
                    }
                })
                .show();
    }

    /** Whether a device is a media server. */
    private static boolean isMediaServer(Device device) {
        // Matching on "MediaServ" accepts media server types of any version.
        return device != null && device.getType() != null && device.getType().getType().contains("MediaServ");
    }

    /** The list rows: the device's friendly name and its UPnP type. */
    public class DeviceListAdapter extends ArrayAdapter<UpnpDeviceHolder> {
        private final int layout;

        public DeviceListAdapter(Context context, int layout, List<UpnpDeviceHolder> devices) {
            super(context, layout, devices);
            this.layout = layout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is refilled rather than inflated again.
            View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
            Device device = getItem(position).device;
            TextView type = row.findViewById(R.id.device_child_Type);
            TextView name = row.findViewById(R.id.device_child_Name);
            type.setText(device != null && device.getType() != null ? device.getType().getType() : "");
            name.setText(device != null && device.getDetails() != null ? device.getDetails().getFriendlyName() : "");
            return row;
        }
    }

    /** What DeviceListLoader works on: the client and the last device it visited. */
    public static class DeviceListHost {
        public final eXportitClient activity;
        public UpnpDeviceHolder current;

        public DeviceListHost(eXportitClient activity) {
            this.activity = activity;
        }
    }

    /** The known servers, kept in step with the list as devices are found. */
    public class DeviceSpinner {
        public void refresh() {
            deviceCount = shownDevices.size();
        }
    }

    /** Builds the shown list from the discovered devices; DeviceListRunnable puts it on screen. */
    public class DeviceListTask extends SimpleBackgroundTask<Void> {
        public final eXportitClient outer = eXportitClient.this;

        @Override
        public Void compute(Void... params) throws InterruptedException {
            ArrayList<UpnpDeviceHolder> shown = new ArrayList<UpnpDeviceHolder>();
            // The filtering is done on a copy taken under the lock, so this never holds the lock
            // while the list is replaced.
            synchronized (discoveredDevices) {
                for (UpnpDeviceHolder holder : discoveredDevices) {
                    if (showAllDevices || isMediaServer(holder.device)) shown.add(holder);
                }
            }
            shownDevices = shown;
            return null;
        }
    }

    /** Brings discoveredDevices in step with the registry for the devices that changed. */
    public class DeviceUpdateTask extends BackgroundTask<Device> {

        public Void compute(Device... devices) throws InterruptedException {
            synchronized (discoveredDevices) {
                for (Device device : devices) {
                    // One task handles added, removed and updated devices alike: the registry
                    // lookup decides whether the device stays.
                    boolean present = upnpService != null
                            && upnpService.getRegistry().getDevice(device.getIdentity().getUdn(), true) != null;
                    int place = -1;  // an updated device keeps its place
                    // Walking backwards keeps removals from shifting rows not yet checked. All
                    // duplicates go, and place ends at the lowest match.
                    for (int i = discoveredDevices.size() - 1; i >= 0; i--) {
                        if (discoveredDevices.get(i).udn.equals(device.getIdentity().getUdn())) discoveredDevices.remove(place = i);
                    }
                    if (present) discoveredDevices.add(place < 0 ? discoveredDevices.size() : place, new UpnpDeviceHolder(device));
                }
            }
            // The shown list is rebuilt after the lock is released.
            new DeviceListTask().executeTask();
            return null;
        }
    }

    /** Each device found, changed or lost updates the list on screen. */
    public class ClientRegistryListener extends DefaultRegistryListener {
        @Override
        public void deviceAdded(Registry registry, Device device) {
            // DefaultRegistryListener routes both local and remote additions here.
            new DeviceUpdateTask().executeTask(device);
        }

        @Override
        public void deviceRemoved(Registry registry, Device device) {
            new DeviceUpdateTask().executeTask(device);
        }

        @Override
        public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
            new DeviceUpdateTask().executeTask(device);
        }
    }

    /** The messages of the UPnP service, the players and the downloader. */
    public class ClientHandler extends Handler {
        public ClientHandler() {
            // On the main looper, so the handler may touch views.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1777:  // service bound: show what the registry already holds
                case 5001:  // refresh asked
                // The service has ended.
                case 9745:
                    reloadDevices();
                    break;
                case 8003:  // a media server was chosen: browse its root
                    browseStack.clear();
                    // "0" is the ContentDirectory root container id.
                    browse("0");
                    break;
                case 1000:  // download started
                    statusText.setText(getString(R.string.download_started, msg.obj));
                    break;
                case 1001:  // download done
                    statusText.setText(getString(R.string.download_done, msg.obj, msg.arg1));
                    break;
                case 1005:  // download failed
                    statusText.setText(String.valueOf(msg.obj));
                    break;
                case 2000:  // video started
                case 2010:  // audio started
                case 3000:  // slideshow started
                    statusText.setText(getString(R.string.playing, msg.obj));
                    break;
                case 2003:  // video stopped
                case 2013:  // audio stopped
                case 3003:  // slideshow closed
                    statusText.setText(R.string.stopped);
                    break;
                default:
                    break;
            }
        }
    }
}
