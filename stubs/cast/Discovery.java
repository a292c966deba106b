/* Stand-in for the cast library's device discovery: hands the search for cast devices (mDNS
   service type _googlecast._tcp) on to JmDNS on the given address. A service resolved gives
   onDeviceAdded the first time, then onDeviceUpdated each time; its removal onDeviceRemoved. */
package cast;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public class Discovery implements ServiceListener {

    public static final String SERVICE_TYPE = "_googlecast._tcp.local.";

    private final InetAddress address;
    private final DiscoveryCallback callback;
    private JmDNS jmdns = null;
    private boolean stopped = false;
    private final Set<String> added = new HashSet<>();

    public Discovery(InetAddress address, DiscoveryCallback callback) {
        this.address = address;
        this.callback = callback;
    }

    /** Starts discovering in the background. */
    public void start() {
        new Thread(this::open, "cast-discovery").start();
    }

    private synchronized void open() {
        if (stopped) return;
        try {
            jmdns = JmDNS.create(address, null);
            jmdns.addServiceListener(SERVICE_TYPE, this);
        } catch (IOException e) {
            jmdns = null;
        }
    }

    public synchronized void stop() {
        stopped = true;
        if (jmdns == null) return;
        jmdns.removeServiceListener(SERVICE_TYPE, this);
        try {
            jmdns.close();
        } catch (IOException e) {
        }
        jmdns = null;
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        // told once it is resolved, with its name and model
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        added.remove(event.getName());
        callback.onDeviceRemoved(new DiscoveryEvent(new DiscoveryInfo(event.getInfo())));
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        // JmDNS resolves found services itself; an update is told once the TXT fields are in
        if (!event.getInfo().getPropertyNames().hasMoreElements()) return;
        DiscoveryEvent found = new DiscoveryEvent(new DiscoveryInfo(event.getInfo()));
        if (added.add(event.getName())) callback.onDeviceAdded(found);
        callback.onDeviceUpdated(found);
    }
}
