package com.lorvivan.exportitcli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvivan.exportitcli.AppHost;
import com.lorvivan.exportitcli.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Runs a real JmDNS on loopback, so discovery takes wall-clock seconds rather than looper time.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromecastDiscoveryListenerTest {

    /**
     * Closed after each test so its announcement stops and the next test starts without it.
     */
    private JmDNS device;

    /** A cast device on loopback announcing itself over mDNS. */
    private void announce(String id, String name) throws Exception {
        device = JmDNS.create(InetAddress.getByName("127.0.0.1"), "castdevice");
        Map<String, String> txt = new HashMap<>();
        txt.put("id", id);
        txt.put("fn", name);
        txt.put("md", "Chromecast");
        device.registerService(ServiceInfo.create("_googlecast._tcp.local.", "Chromecast-" + id, 8009, 0, 0, txt));
    }

    @After
    public void closeDevice() throws Exception {
        if (device != null) device.close();
    }

    @Test
    public void runningClientRegistersAnnouncedDevice() throws Exception {
        AppHost host = new AppHost();
        eXportitClient client = (eXportitClient) host.launch(eXportitClient.class);
        announce("d4e5f6", "Kitchen");
        // Polls in 100 ms steps until the device appears or 30 s pass.
        long end = System.currentTimeMillis() + 30000;  // mDNS takes seconds of real time
        while (!eXportitClient.chromecastSender.devices.containsKey("d4e5f6") && System.currentTimeMillis() < end) host.run(100);
        assertTrue(eXportitClient.chromecastSender.devices.containsKey("d4e5f6"));
        // Devices are keyed by the TXT "id" and map to its "fn" name; the list row then reads "fn
        // | md".
        assertEquals("Kitchen", eXportitClient.chromecastSender.devices.get("d4e5f6"));
        client.findViewById(R.id.showAllButton).performClick();
        assertTrue(host.runUntil(2000, () -> host.screen().toString().contains("Kitchen | Chromecast")));
        assertTrue(host.touch("Kitchen", false));
        String page = host.screen().toString();
        assertTrue(page, page.contains("Local device: Kitchen") && page.contains("Type: Chromecast"));
        host.close();
    }
}
