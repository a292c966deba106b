package com.lorvivan.exportitcli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import static com.lorvivan.exportitcli.Peers.SERVER;
import static com.lorvivan.exportitcli.Peers.minidlna;
import static com.lorvivan.exportitcli.Peers.notifyAlive;
import static com.lorvivan.exportitcli.Peers.serve;

import com.lorvivan.exportitcli.AppHost;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.audioplayer.UpnpServiceBinder;

/** The app's UPnP service against minidlna on loopback (.ci/minidlna.sh, friendly name "Loopback Media"). */
@RunWith(RobolectricTestRunner.class)
public class AndroidUpnpClientImplTest {

    private AppHost host;
    private UpnpService upnp;
    private final List<String> events = new CopyOnWriteArrayList<>();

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
        assertTrue(host.runUntil(2000, () -> upnp != null));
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
        return host.runUntil(8000, () -> server() != null);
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
            assertTrue(host.runUntil(3000, () -> server() == null));
            assertTrue(events.contains("removed " + SERVER));
        } finally {
            minidlna("start");
        }
    }

    @Test
    public void brokenDescriptionsAreSkipped() throws Exception {
        notifyAlive("broken-xml", serve("/broken.xml", "text/xml", "<root><device><deviceType>".getBytes(StandardCharsets.UTF_8)), 60);
        notifyAlive("unreachable", "http://127.0.0.1:9/desc.xml", 60);
        assertTrue(host.runUntil(5000, () -> events.contains("failed broken-xml") && events.contains("failed unreachable")));
        assertTrue(searchForServer());
        assertNull(upnp.getRegistry().getDevice(new UDN("broken-xml"), true));
        assertNull(upnp.getRegistry().getDevice(new UDN("unreachable"), true));
    }

    @Test
    public void deviceIsRemovedWhenItsAnnouncementExpires() throws Exception {
        notifyAlive("short-lived", serve("/desc.xml", "text/xml", ("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>Short Lived</friendlyName>"
                + "<UDN>uuid:short-lived</UDN></device></root>").getBytes(StandardCharsets.UTF_8)), 1);
        assertTrue(host.runUntil(3000, () -> events.contains("added Short Lived")));
        assertTrue(host.runUntil(5000, () -> events.contains("removed Short Lived")));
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
