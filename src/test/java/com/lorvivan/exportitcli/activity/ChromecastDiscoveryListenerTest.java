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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import cast.CastSender;
import cast.Discovery;
import cast.DiscoveryEvent;

@RunWith(RobolectricTestRunner.class)
public class ChromecastDiscoveryListenerTest {

    private JmDNS device;

    /** A cast device on loopback announcing itself over mDNS. */
    private ServiceInfo announce(String id, String name) throws Exception {
        device = JmDNS.create(InetAddress.getByName("127.0.0.1"), "castdevice");
        Map<String, String> txt = new HashMap<>();
        txt.put("id", id);
        txt.put("fn", name);
        txt.put("md", "Chromecast");
        ServiceInfo service = ServiceInfo.create("_googlecast._tcp.local.", "Chromecast-" + id, 8009, 0, 0, txt);
        device.registerService(service);
        return service;
    }

    @After
    public void closeDevice() throws Exception {
        if (device != null) device.close();
    }

    private static boolean waitFor(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) Thread.sleep(100);
        return condition.getAsBoolean();
    }

    @Test
    public void announcedDeviceIsAddedUpdatedRegisteredAndRemoved() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        eXportitClient.chromecastSender = new CastSender();
        Discovery discovery = new Discovery(InetAddress.getByName("127.0.0.1"), new ChromecastDiscoveryListener(null) {
            @Override
            public void onDeviceAdded(DiscoveryEvent event) {
                events.add("added");
                super.onDeviceAdded(event);
            }

            @Override
            public void onDeviceRemoved(DiscoveryEvent event) {
                events.add("removed");
                super.onDeviceRemoved(event);
            }

            @Override
            public void onDeviceUpdated(DiscoveryEvent event) {
                events.add("updated " + event.getInfo().getModel() + " " + event.getInfo().getAddresses()[0].getHostAddress());
                super.onDeviceUpdated(event);
            }
        });
        discovery.start();
        try {
            ServiceInfo service = announce("a1b2c3", "Living Room");
            assertTrue(waitFor(30000, () -> eXportitClient.chromecastSender.devices.containsKey("a1b2c3")));
            assertEquals("Living Room", eXportitClient.chromecastSender.devices.get("a1b2c3"));
            assertEquals("added", events.get(0));
            assertEquals("updated Chromecast 127.0.0.1", events.get(1));

            device.unregisterService(service);
            assertTrue(waitFor(30000, () -> events.contains("removed")));
        } finally {
            discovery.stop();
        }
    }

    @Test
    public void runningClientRegistersAnnouncedDevice() throws Exception {
        AppHost host = new AppHost();
        eXportitClient client = (eXportitClient) host.launch(eXportitClient.class);
        announce("d4e5f6", "Kitchen");
        long end = System.currentTimeMillis() + 30000;  // mDNS takes seconds of real time
        while (!eXportitClient.chromecastSender.devices.containsKey("d4e5f6") && System.currentTimeMillis() < end) host.run(100);
        assertTrue(eXportitClient.chromecastSender.devices.containsKey("d4e5f6"));
        assertEquals("Kitchen", eXportitClient.chromecastSender.devices.get("d4e5f6"));
        client.findViewById(R.id.showAllButton).performClick();
        assertTrue(host.runUntil(2000, () -> host.screen().toString().contains("Kitchen | Chromecast")));
        assertTrue(host.touch("Kitchen", false));
        String page = host.screen().toString();
        assertTrue(page, page.contains("Local device: Kitchen") && page.contains("Type: Chromecast"));
        host.close();
    }
}
