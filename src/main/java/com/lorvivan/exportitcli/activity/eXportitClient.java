package com.lorvivan.exportitcli.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.lorvivan.exportitcli.R;

import java.net.InetAddress;
import java.net.UnknownHostException;

import cast.CastSender;
import cast.Discovery;

/**
 * The main client screen.
 */
public class eXportitClient extends Activity {

    public Context context = null;

    public static CastSender chromecastSender = null;
    private Discovery chromecastDiscovery = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.exportitclient);
        startChromecastDiscovery();
    }

    @Override
    protected void onDestroy() {
        if (chromecastDiscovery != null) chromecastDiscovery.stop();
        super.onDestroy();
    }

    /** Looks for cast devices on the Wi-Fi address; the listener registers them with chromecastSender. */
    private void startChromecastDiscovery() {
        chromecastSender = new CastSender();
        int ip = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
        try {
            InetAddress address = InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            chromecastDiscovery = new Discovery(address, new ChromecastDiscoveryListener(this));
            chromecastDiscovery.start();
        } catch (UnknownHostException e) {
        }
    }
}
