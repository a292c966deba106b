/* Stand-in for the cast library's discovery info: what mDNS (JmDNS) tells of a _googlecast._tcp
   service, its host, addresses and the TXT fields id, fn (friendly name) and md (model). */
package cast;

import java.net.InetAddress;

import javax.jmdns.ServiceInfo;

public class DiscoveryInfo {

    private final ServiceInfo info;

    public DiscoveryInfo(ServiceInfo info) {
        this.info = info;
    }

    public String[] getHostNames() {
        String server = info.getServer();
        return server == null || server.isEmpty() ? new String[0] : new String[]{server};
    }

    public InetAddress[] getAddresses() {
        return info.getInetAddresses();
    }

    public String getId() {
        return info.getPropertyString("id");
    }

    public String getFriendlyName() {
        return info.getPropertyString("fn");
    }

    public String getModel() {
        return info.getPropertyString("md");
    }
}
