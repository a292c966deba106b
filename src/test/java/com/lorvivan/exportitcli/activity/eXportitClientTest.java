package com.lorvivan.exportitcli.activity;

import static com.lorvivan.exportitcli.Peers.SERVER;
import static com.lorvivan.exportitcli.Peers.minidlna;
import static com.lorvivan.exportitcli.Peers.notifyAlive;
import static com.lorvivan.exportitcli.Peers.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.widget.EditText;

import com.lorvivan.exportitcli.AppHost;
import com.lorvivan.exportitcli.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.audioplayer.DownloadDialogListener;
import app.audioplayer.ImageViewerDialog;
import app.audioplayer.VideoPlayerDialog;
import companion.ChannelServer;

/** The main client from the app's start, against minidlna on loopback (.ci/minidlna.sh). */
@RunWith(RobolectricTestRunner.class)
public class eXportitClientTest {

    private AppHost host;
    private eXportitClient client;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        host.launch(SplashClient.class);
        // Waits up to 15 s for minidlna's row, the slowest part of discovery.
        assertTrue(host.runUntil(15000, () -> shows(SERVER + " | MediaServer")));
        client = (eXportitClient) host.current();
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    private boolean shows(String text) {
        return host.screen().toString().contains(text);
    }

    private void touch(String text) throws Exception {
        // The screen text goes into the failure message to show what was there instead.
        assertTrue(text + host.screen(), host.runUntil(10000, () -> shows(text)));
        assertTrue(text, host.touch(text, false));
    }

    @Test
    public void devicesAreListedAndATapShowsDetailsOrSelectsTheServer() throws Exception {
        String description = serve("/renderer.xml", "text/xml", ("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>Test Renderer</friendlyName><UDN>uuid:test-renderer</UDN></device></root>").getBytes(StandardCharsets.UTF_8));
        notifyAlive("test-renderer", description, 60);
        // Renderers stay out of the default list; only "All devices" shows them.
        host.run(2000);
        assertTrue(!shows("Test Renderer"));

        touch("All devices");
        assertTrue(host.screen().toString(), host.runUntil(5000, () -> shows("Test Renderer | MediaRenderer")));
        // The device list must hold exactly one footer after the switch.
        assertEquals(1, client.deviceListView.getFooterViewsCount());
        touch("Test Renderer");
        // A tap on a renderer opens a dialog with its description URL; a tap on a server selects
        // it and shows its root.
        assertTrue(host.screen().toString(), shows("-- dialog --") && shows(description));
        ShadowDialog.getLatestDialog().dismiss();

        touch(SERVER);
        assertEquals(SERVER, eXportitClient.selectedServer.getDetails().getFriendlyName());
        assertTrue(host.runUntil(5000, () -> shows("[Browse Folders]")));
    }

    private static String server(String uuid, String name, String base) throws Exception {
        return serve("/" + uuid + ".xml", "text/xml", ("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><URLBase>" + base
                + "</URLBase><device><deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType><friendlyName>" + name
                + "</friendlyName><UDN>uuid:" + uuid + "</UDN></device></root>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aReloadListsTheServersOnAllowedAddresses() throws Exception {
        notifyAlive("near-server", server("near-server", "Near Server", "http://192.168.77.5:8200/"), 60);
        notifyAlive("far-server", server("far-server", "Far Server", "http://203.0.113.9:8200/"), 60);
        assertTrue(host.runUntil(5000, () -> shows("Near Server") && shows("Far Server")));
        touch("All devices");
        touch("Media servers");
        host.run(500);
        assertTrue(host.screen().toString(), shows(SERVER + " | MediaServer") && shows("Near Server | MediaServer") && !shows("Far Server"));
    }

    @Test
    public void stoppingTheServerRemovesItsRow() throws Exception {
        try {
            minidlna("stop");
            assertTrue(host.runUntil(5000, () -> !shows(SERVER)));
        } finally {
            // Restarted even on failure, since every other test waits for this server.
            minidlna("start");
        }
    }

    @Test
    public void browsingOpensAudioInThePlayerWithTheContainerAsPlaylist() throws Exception {
        touch(SERVER);
        touch("[Browse Folders]");
        assertTrue(host.runUntil(5000, () -> shows("[Videos]")));
        touch("[Music]");
        assertTrue(host.runUntil(5000, () -> shows("First Tone") && shows("Second Tone")));
        touch("Second Tone");
        host.run(500);
        assertTrue(host.activities + " " + host.screen(), host.current() instanceof AudioPlayerActivity);
        SharedPreferences music = client.getSharedPreferences("eXport-itClientMusic", Context.MODE_PRIVATE);
        assertTrue(music.getString("URL0000", "").endsWith(".wav"));
        assertTrue(music.getString("URL0001", "").endsWith(".wav"));
        // The playlist is the two items of the touched track's container, no more.
        assertTrue(!music.contains("URL0002"));

        host.current().finish();
        host.run(500);
        // Back from the player returns to the folder list one level up.
        touch("Back");
        assertTrue(host.runUntil(5000, () -> shows("[Videos]")));
    }

    @Test
    public void downloadingAnItemWritesItsBytesAndReportsStartAndEnd() throws Exception {
        touch(SERVER);
        touch("[Browse Folders]");
        assertTrue(host.runUntil(5000, () -> shows("[Videos]")));
        touch("[Pictures]");
        assertTrue(host.runUntil(5000, () -> shows("Red Square")));
        assertTrue(host.touch("Red Square", true));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(10000, () -> client.statusText.getText().toString().contains(client.downloadUrl)));
        // Downloads go through the test media store, and a picture is filed under Pictures.
        File saved = AppHost.MediaStoreProvider.files.values().iterator().next();
        assertTrue(saved.getPath().contains("Pictures") && saved.length() > 0);
        assertEquals(client.getString(R.string.download_done, client.downloadUrl, (int) saved.length()),
                client.statusText.getText().toString());
    }

    @Test
    public void aSecondDownloadWhileTheFirstRunsWritesItsOwnFile() throws Exception {
        CountDownLatch secondDone = new CountDownLatch(1);
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", exchange -> {
            boolean first = exchange.getRequestURI().getPath().equals("/first.txt");
            // Length 0 sends the body chunked, so the first reply can be held open part-way.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(first ? "first ".getBytes() : "second".getBytes());
            exchange.getResponseBody().flush();
            try {
                // Holds the first download at "first " until the second has finished.
                if (first) secondDone.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (first) exchange.getResponseBody().write("file".getBytes());
            exchange.close();
        });
        // The default executor handles one exchange at a time; a pool lets the second request run
        // while the first waits.
        web.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        web.start();
        String base = "http://127.0.0.1:" + web.getAddress().getPort();
        File folder = new File("target/downloads").getAbsoluteFile();
        // Files left by an earlier run would let the byte checks pass on stale data.
        for (String left : new String[] {"Saved A", "Documents/first", "Documents/second"})  // from an earlier run
            new File(left.startsWith("Saved") ? folder : AppHost.MediaStoreProvider.ROOT, left).delete();
        try {
            client.startService(new Intent(client, DownLoaderService.class).putExtra("getURL", base + "/first.txt").putExtra("urlNb", 2)
                    .putExtra("file_type", 4).putExtra("MESSENGER", client.messenger).putExtra("ExtStorageDir", folder.getPath())
                    .putExtra("saved_file_name", "").putExtra("saved_files_dir", "Saved%20A"));
            host.run(200);
            assertTrue(new File(folder, "Saved A").isDirectory());
            assertTrue(host.runUntil(5000, () -> client.statusText.getText().toString().contains("first")));
            // A second URL sent while the first is still running must write its own file.
            DownLoaderService.getServiceMessenger().send(Message.obtain(null, 7001, base + "/second.txt"));
            assertTrue(host.runUntil(5000, () -> client.statusText.getText().toString()
                    .equals(client.getString(R.string.download_done, base + "/second.txt", 6))));
            secondDone.countDown();
            assertTrue(host.runUntil(5000, () -> client.statusText.getText().toString()
                    .equals(client.getString(R.string.download_done, base + "/first.txt", 10))));
            for (File saved : AppHost.MediaStoreProvider.files.values()) {
                if (saved.getName().equals("first")) assertEquals("first file", new String(Files.readAllBytes(saved.toPath())));
                if (saved.getName().equals("second")) assertEquals("second", new String(Files.readAllBytes(saved.toPath())));
            }
        } finally {
            web.stop(0);
        }
    }

    @Test
    public void aBadAddressReportsItsError() throws Exception {
        client.downloadUrl = "no address";
        // The listener reads this field, so it has to exist even though the folder is not checked.
        client.savedFilesDirEdit = new EditText(client);
        new DownloadDialogListener(client).onClick(null, 0);
        assertTrue(host.runUntil(5000, () -> client.statusText.getText().toString()
                .equals(client.getString(R.string.error_message_bad_url))));
    }

    @Test
    public void smallVideoPlayerGetsTheSubtitleBesideTheVideo() throws Exception {
        touch(SERVER);
        touch("[Browse Folders]");
        touch("[Videos]");
        assertTrue(host.runUntil(5000, () -> shows("Blue Clip")));
        assertTrue(host.touch("Blue Clip", true));
        touch("Play in the small player");
        assertTrue(host.runUntil(2000, () -> ShadowDialog.getLatestDialog() instanceof VideoPlayerDialog));
        VideoPlayerDialog dialog = (VideoPlayerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.subtitleUri, dialog.subtitleUri.endsWith(".srt"));
        // The subtitle is saved under saved_files, named by the last path segment of its URL.
        File subtitle = new File(client.getExternalFilesDir(null) + "/saved_files",
                dialog.subtitleUri.substring(dialog.subtitleUri.lastIndexOf('/') + 1));
        assertTrue(host.runUntil(5000, subtitle::isFile));
        // The dialog closes on its own when playback ends, and the client then reports "Stopped".
        assertTrue(host.runUntil(10000, () -> !dialog.isShowing() && shows("Stopped")));
    }

    @Test
    public void channelsOpenTheirPlayersAndPlayUntilTheServerStops() throws Exception {
        ChannelServer channels = new ChannelServer(8192, Files.readAllBytes(Paths.get("src/main/res/drawable/dialog_play.png")));
        try {
            touch("Channels");
            touch("Audio 5");
            assertTrue(host.runUntil(2000, () -> host.current() instanceof AudioPlayerActivity));
            assertEquals(5, AudioPlayerActivity.mcastChannel);
            host.current().finish();
            touch("Channels");
            touch("Video 2");
            assertTrue(host.runUntil(2000, () -> host.current() instanceof VideoPlayerActivity));
            assertEquals(2, VideoPlayerActivity.mcastChannel);
            host.current().finish();
            touch("Channels");
            assertTrue(host.touch("Video 2", true));
            assertTrue(ShadowDialog.getLatestDialog() instanceof VideoPlayerDialog);
            // A long press on "Video 2" opens the small player, which requests chan=1 with the
            // name written without a space.
            assertTrue(host.runUntil(2000, () -> channels.requests.contains("/VideoM?chan=1&name=Video2")));
            ShadowDialog.getLatestDialog().dismiss();
            touch("Channels");
            touch("Image 8");
            ImageViewerDialog image = (ImageViewerDialog) ShadowDialog.getLatestDialog();
            assertTrue(host.runUntil(3000, () -> image.imageView.getDrawable() != null));
            // The image must still be showing after 5 s of running.
            host.run(5000);
            assertTrue(image.isShowing() && image.imageView.getDrawable() != null);
            channels.stop();
            // Stopping the server must close the viewer within 6 s.
            assertTrue(host.runUntil(6000, () -> !image.isShowing()));
        } finally {
            // Stopped again in case a check failed before the first stop.
            channels.stop();
        }
    }
}
