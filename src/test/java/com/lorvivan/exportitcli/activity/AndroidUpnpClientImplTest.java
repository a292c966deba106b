package com.lorvivan.exportitcli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorvivan.exportitcli.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.UpnpService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.audioplayer.UpnpServiceBinder;

/** The app's UPnP service: its stream server on the Wi-Fi (loopback) address. */
@RunWith(RobolectricTestRunner.class)
public class AndroidUpnpClientImplTest {

    private AppHost host;
    private UpnpService upnp;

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
    }

    @After
    public void unbindService() throws Exception {
        host.app.unbindService(connection);
        host.run(50);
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
