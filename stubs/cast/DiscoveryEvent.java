/* Stand-in for the cast library's discovery event: carries the device's discovery info. */
package cast;

public class DiscoveryEvent {

    private final DiscoveryInfo info;

    public DiscoveryEvent(DiscoveryInfo info) {
        this.info = info;
    }

    public DiscoveryInfo getInfo() {
        return info;
    }
}
