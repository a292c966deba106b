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
import org.teleal.cling.transport.impl.KeepAliveHttpSession;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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
        // Bound through Robolectric's real binding (see AppHost); waits up to 2 s for
        // onServiceConnected to set upnp.
        host.app.bindService(new Intent(host.app, AndroidUpnpClientImpl.class), connection, Context.BIND_AUTO_CREATE);
        assertTrue(host.runUntil(2000, () -> upnp != null));
    }

    @After
    public void unbindService() throws Exception {
        host.app.unbindService(connection);
        // Lets the unbind reach the service on the main looper.
        host.run(50);
    }

    private static HttpURLConnection request(int port, String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // A server that never answers fails the test after 5 s instead of hanging it.
        connection.setReadTimeout(5000);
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

    /** Asks for the feature list; the SOAP answer must parse, and so must the Features document its FeatureList holds. */
    private static Element featureList(int port) throws Exception {
        // The FeatureList holds a Features document as escaped text, so it is parsed a second
        // time.
        HttpURLConnection features = request(port, "POST", "/ctl/ContentDir", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><u:X_GetFeatureList xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"/></s:Body></s:Envelope>");
        assertEquals(200, features.getResponseCode());
        try (InputStream in = features.getInputStream()) {
            DocumentBuilder xml = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Element answer = xml.parse(in).getDocumentElement();
            // The factory is not namespace-aware by default, so tag names keep their "u:" prefix.
            assertEquals(1, answer.getElementsByTagName("u:X_GetFeatureListResponse").getLength());
            String list = answer.getElementsByTagName("FeatureList").item(0).getTextContent();
            return xml.parse(new InputSource(new StringReader(list))).getDocumentElement();
        }
    }

    private static void assertFeatures(Element features) {
        assertEquals("Features", features.getTagName());
        // The second container must be the audio one.
        assertEquals("object.item.audioItem", ((Element) features.getElementsByTagName("container").item(1)).getAttribute("type"));
    }

    @Test
    public void streamServerAnswersFeatureListAndUnknownPaths() throws Exception {
        // The test expects the stream server on port 49152 at the loopback address.
        assertFeatures(featureList(49152));
        assertEquals(404, request(49152, "GET", "/no/such/path", null).getResponseCode());
    }

    /** The other session kind, handed accepted connections as the stream server hands them. */
    @Test
    public void secondSessionAnswersFeatureListAndUnknownPaths() throws Exception {
        // An ephemeral loopback port, with a backlog of 5.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread acceptor = new Thread(() -> {
                try {
                    // Each accepted connection gets its own session. The loop ends when closing
                    // the server socket makes accept() throw.
                    while (true) {
                        new KeepAliveHttpSession(upnp.getRouter(), server.accept());
                    }
                } catch (IOException closed) {
                }
            });
            // A daemon, so a blocked accept() does not keep the JVM alive.
            acceptor.setDaemon(true);
            acceptor.start();
            assertFeatures(featureList(server.getLocalPort()));
            HttpURLConnection unknown = request(server.getLocalPort(), "GET", "/no/such/path", null);
            assertEquals(404, unknown.getResponseCode());
            // A 404 has an empty body with a Content-Length of 0.
            assertEquals(0, unknown.getContentLength());
        }
    }
}
