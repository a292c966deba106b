/* Stand-in for the cast library's discovery callback: told of cast devices found, resolved and gone. */
package cast;

public interface DiscoveryCallback {

    void onDeviceAdded(DiscoveryEvent event);

    void onDeviceRemoved(DiscoveryEvent event);

    void onDeviceUpdated(DiscoveryEvent event);
}
