package com.lorvivan.exportitcli;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

/** The network's peers on loopback: minidlna (.ci/minidlna.sh), SSDP announcements and a web server. */
public class Peers {

    public static final String SERVER = "Loopback Media";
    private static HttpServer web;

    public static void minidlna(String command) throws Exception {
        // The script must exit with 0. Its output goes to the test's output.
        assertEquals(0, new ProcessBuilder(".ci/minidlna.sh", command).inheritIO().start().waitFor());
    }

    /** Announces a device on the SSDP group as a server on the network would. */
    public static void notifyAlive(String uuid, String location, int maxAge) throws Exception {
        // SSDP lines end in CRLF and a blank line ends the message. USN joins the uuid with the NT
        // value.
        String text = "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nCACHE-CONTROL: max-age=" + maxAge
                + "\r\nLOCATION: " + location + "\r\nNT: upnp:rootdevice\r\nNTS: ssdp:alive\r\nUSN: uuid:" + uuid
                + "::upnp:rootdevice\r\n\r\n";
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // Sent from an ephemeral loopback port on the loopback interface, where the app's Wi-Fi
        // address points.
        try (MulticastSocket socket = new MulticastSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.250"), 1900));
        }
    }

    /** Serves the body at the path on loopback; gives its URL. */
    public static synchronized String serve(String path, String contentType, byte[] body) throws Exception {
        // One server on an ephemeral loopback port, started on first use and shared by every call;
        // synchronized so it is created only once.
        if (web == null) {
            web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            web.start();
        }
        try {
            // Removing the old context first lets a path be served again with a new body.
            web.removeContext(path);
        } catch (IllegalArgumentException e) {
            // not served yet
        }
        web.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Uses the loopback address the server is bound to.
        return "http://127.0.0.1:" + web.getAddress().getPort() + path;
    }
}
