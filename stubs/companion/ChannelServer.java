/* Stand-in for the companion server the players ask for a multicast channel (port 8192 of the
   device): it answers /VideoM and /ImageM, then sends the channel's frames to the channel's group
   on loopback port 27192 between "START_STREAM " and "STOP_STREAM ", pass after pass, and the
   empty datagram that ends the receivers' loops once, when the server stops. */
package companion;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelServer {

    public static final int DATA_PORT = 27192;
    /** Requests as received, such as "/VideoM?chan=1&name=Video2". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final byte[][] frames;
    /** Milliseconds between two passes of the channel. */
    public int passDelay = 300;
    public final HttpServer server;
    public volatile boolean running = true;

    public ChannelServer(int port, byte[]... frames) throws IOException {
        this.frames = frames;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/VideoM", exchange -> answer(exchange, 111));
        server.createContext("/ImageM", exchange -> answer(exchange, 131));
        server.start();
    }

    // Video channels 0-2 go to 239.255.147.111-113, image channels to 239.255.147.131-133
    private void answer(com.sun.net.httpserver.HttpExchange exchange, int firstGroup) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().toString());
        int chan = -1;
        for (String part : query == null ? new String[0] : query.split("&"))
            if (part.startsWith("chan=")) chan = Integer.parseInt(part.substring(5));
        byte[] body = ("channel " + chan + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(chan >= 0 && chan < 3 ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        if (chan >= 0 && chan < 3) {
            String group = "239.255.147." + (firstGroup + chan);
            new Thread(() -> stream(group), "channel " + group).start();
        }
    }

    /** Sends the channel's passes to its group until the server stops, then the empty datagram. */
    public void stream(String group) {
        try (MulticastSocket socket = new MulticastSocket()) {
            socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
            InetAddress address = InetAddress.getByName(group);
            List<byte[]> pass = new ArrayList<byte[]>();
            pass.add("START_STREAM ".getBytes(StandardCharsets.UTF_8));
            Collections.addAll(pass, frames);
            pass.add("STOP_STREAM ".getBytes(StandardCharsets.UTF_8));
            while (running) {
                Thread.sleep(passDelay);
                for (byte[] data : pass)
                    socket.send(new DatagramPacket(data, data.length, address, DATA_PORT));
            }
            socket.send(new DatagramPacket(new byte[0], 0, address, DATA_PORT));
        } catch (IOException | InterruptedException e) {
            // the channel ends with the server
        }
    }

    public void stop() {
        running = false;
        server.stop(0);
    }
}
