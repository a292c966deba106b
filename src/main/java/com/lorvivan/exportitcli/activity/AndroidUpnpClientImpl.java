package com.lorvivan.exportitcli.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;

import app.audioplayer.UpnpServiceBinder;
import app.audioplayer.WifiUpnpConfiguration;

/**
 * The app's UPnP service: runs the UPnP stack on the Wi-Fi connection while it exists, and hands
 * it to bound clients through a UpnpServiceBinder. A client may pass its Messenger as the intent
 * extra "MESSENGER": it gets 5001 (ReplyOkTask) once bound and 9745 (ReplyDoneTask) when the
 * service ends.
 */
public class AndroidUpnpClientImpl extends Service {

    public Message message = null;
    public Messenger messenger = null;
    public UpnpService upnpService = null;
    public UpnpServiceBinder binder = null;
    /**
     * The replies run on the main thread, after the callback that posts them has returned.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The stack lives for as long as the service does and sits on the Wi-Fi connection only.
        upnpService = new UpnpServiceImpl(new WifiUpnpConfiguration(wifiManager));
        binder = new UpnpServiceBinder(upnpService);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.hasExtra("MESSENGER")) {
            // The system caches the binder per intent and ignores extras when comparing intents,
            // so a later client binding with an equal intent never reaches this point and its
            // messenger is not taken.
            messenger = (Messenger) intent.getParcelableExtra("MESSENGER");
        }
        // It is posted, so the client gets 5001 only after onBind has returned the binder.
        handler.post(new ReplyOkTask(this));
        return binder;
    }

    @Override
    public void onDestroy() {
        if (upnpService != null) {
            // The stack is shut down before the 9745 reply is posted.
            upnpService.shutdown();
        }
        handler.post(new ReplyDoneTask(this));
        super.onDestroy();
    }
}
