package app.audioplayer;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.teleal.cling.transport.spi.NetworkAddressFactory;

/**
 * Puts the UPnP stack on the Wi-Fi connection: its address, and the interface that carries it.
 * Without a Wi-Fi address the stack gets no interface and stays off the network.
 */
public class AndroidNetworkAddressFactory implements NetworkAddressFactory {

    public final WifiManager wifiManager;

    public AndroidNetworkAddressFactory(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /** The Wi-Fi connection's IPv4 address, or null when there is none. */
    public InetAddress getWifiAddress() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Zero covers both no connection info and no assigned address, and either one means no
        // Wi-Fi.
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return null;
        }
        // For example, 0x0501A8C0 gives the bytes C0 A8 01 05, that is 192.168.1.5.
        try {
            // getIpAddress gives the address in little-endian order
            return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        } catch (UnknownHostException e) {
            // getByAddress throws only for an illegal length, and four bytes are never one.
            return null;
        }
    }

    @Override
    public NetworkInterface[] getNetworkInterfaces() {
        InetAddress address = getWifiAddress();
        try {
            // getByInetAddress returns null when no interface carries the address.
            NetworkInterface wifi = address == null ? null : NetworkInterface.getByInetAddress(address);
            return wifi == null ? new NetworkInterface[0] : new NetworkInterface[]{wifi};
        } catch (SocketException e) {
            return new NetworkInterface[0];
        }
    }

    @Override
    public InetAddress[] getBindAddresses() {
        InetAddress address = getWifiAddress();
        // When the address has no interface, this binds nothing, so the stack never gets an
        // address without its interface.
        return address == null || getNetworkInterfaces().length == 0 ? new InetAddress[0] : new InetAddress[]{address};
    }
}
