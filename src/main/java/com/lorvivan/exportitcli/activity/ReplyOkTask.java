/*
 * Builds a reply message (what 5001, arg1 1, obj "OK"), stores it in the owner's message field,
 * and sends it through the owner's messenger.
 */
package com.lorvivan.exportitcli.activity;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class ReplyOkTask implements Runnable {
    private final AndroidUpnpClientImpl owner;

    public ReplyOkTask(AndroidUpnpClientImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.message = Message.obtain(null, 5001, 1, 0, "OK");
        Messenger messenger = owner.messenger;
        // With a null messenger nothing is sent; send failures are swallowed, so run does not
        // throw for them.
        if (messenger != null) {
            try {
                messenger.send(owner.message);
            } catch (RemoteException | RuntimeException ignored) {
            }
        }
    }
}
