package com.lorvivan.exportitcli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorvivan.exportitcli.AppHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.header.STAllHeader;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.audioplayer.UpnpServiceBinder;

/** The app's UPnP service against minidlna on loopback (.ci/minidlna.sh, friendly name "Loopback Media"). */
@RunWith(RobolectricTestRunner.class)
public class AndroidUpnpClientImplTest {

    private static final String SERVER = "Loopback Media";

    private AppHost host;
    private UpnpService upnp;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private HttpServer web;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            upnp = ((UpnpServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Before
    public void bindService() throws Exception {
        host = new AppHost();
        host.app.bindService(new Intent(host.app, AndroidUpnpClientImpl.class), connection, Context.BIND_AUTO_CREATE);
        assertTrue(waitFor(2000, () -> upnp != null));
        upnp.getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
                events.add("added " + device.getDetails().getFriendlyName());
            }

            @Override
            public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
                events.add("removed " + device.getDetails().getFriendlyName());
            }

            @Override
            public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
                events.add("failed " + device.getIdentity().getUdn().getIdentifierString());
            }
        });
    }

    @After
    public void unbindService() throws Exception {
        host.app.unbindService(connection);
        host.run(50);
        if (web != null) {
            web.stop(0);
        }
    }

    /** Lets the app run until the condition holds or the real time is up; tells whether it holds. */
    private boolean waitFor(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.run(50);
        }
        return condition.getAsBoolean();
    }

    private RemoteDevice server() {
        for (RemoteDevice device : upnp.getRegistry().getRemoteDevices()) {
            if (SERVER.equals(device.getDetails().getFriendlyName())) {
                return device;
            }
        }
        return null;
    }

    private boolean searchForServer() throws InterruptedException {
        upnp.getControlPoint().search(new STAllHeader());
        return waitFor(8000, () -> server() != null);
    }

    private static void minidlna(String command) throws Exception {
        assertEquals(0, new ProcessBuilder(".ci/minidlna.sh", command).inheritIO().start().waitFor());
    }

    /** Announces a device on the SSDP group as a server on the network would. */
    private static void notifyAlive(String uuid, String location, int maxAge) throws Exception {
        String text = "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nCACHE-CONTROL: max-age=" + maxAge
                + "\r\nLOCATION: " + location + "\r\nNT: upnp:rootdevice\r\nNTS: ssdp:alive\r\nUSN: uuid:" + uuid
                + "::upnp:rootdevice\r\n\r\n";
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try (MulticastSocket socket = new MulticastSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.250"), 1900));
        }
    }

    private String serveDescription(String path, String body) throws Exception {
        if (web == null) {
            web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            web.start();
        }
        web.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return "http://127.0.0.1:" + web.getAddress().getPort() + path;
    }

    @Test
    public void searchFindsTheMediaServer() throws Exception {
        assertTrue(searchForServer());
        RemoteDevice server = server();
        assertEquals("MediaServer", server.getType().getType());
        assertEquals("http://127.0.0.1:8200/rootDesc.xml", server.getIdentity().getDescriptorURL().toString());
        assertEquals("http://127.0.0.1:8200/", server.getDetails().getPresentationURI().toString());
        assertEquals(server, upnp.getRegistry().getDevice(new UDN(server.getIdentity().getUdn().getIdentifierString()), true));
        assertTrue(events.contains("added " + SERVER));
    }

    @Test
    public void byeByeRemovesTheServer() throws Exception {
        assertTrue(searchForServer());
        try {
            minidlna("stop");
            assertTrue(waitFor(3000, () -> server() == null));
            assertTrue(events.contains("removed " + SERVER));
        } finally {
            minidlna("start");
        }
    }

    @Test
    public void brokenDescriptionsAreSkipped() throws Exception {
        notifyAlive("broken-xml", serveDescription("/broken.xml", "<root><device><deviceType>"), 60);
        notifyAlive("unreachable", "http://127.0.0.1:9/desc.xml", 60);
        assertTrue(waitFor(5000, () -> events.contains("failed broken-xml") && events.contains("failed unreachable")));
        assertTrue(searchForServer());
        assertNull(upnp.getRegistry().getDevice(new UDN("broken-xml"), true));
        assertNull(upnp.getRegistry().getDevice(new UDN("unreachable"), true));
    }

    @Test
    public void deviceIsRemovedWhenItsAnnouncementExpires() throws Exception {
        notifyAlive("short-lived", serveDescription("/desc.xml", "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>Short Lived</friendlyName>"
                + "<UDN>uuid:short-lived</UDN></device></root>"), 1);
        assertTrue(waitFor(3000, () -> events.contains("added Short Lived")));
        assertTrue(waitFor(5000, () -> events.contains("removed Short Lived")));
        assertNull(upnp.getRegistry().getDevice(new UDN("short-lived"), true));
    }

    private static HttpURLConnection request(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:49152" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    @Test
    public void streamServerAnswersFeatureListAndUnknownPaths() throws Exception {
        HttpURLConnection features = request("POST", "/ctl/ContentDir", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><u:X_GetFeatureList xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"/></s:Body></s:Envelope>");
        assertEquals(200, features.getResponseCode());
        try (InputStream in = features.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains("<u:X_GetFeatureListResponse") && answer.contains("object.item.audioItem"));
        }
        assertEquals(404, request("GET", "/no/such/path", null).getResponseCode());
    }
}
