/*
 * Sends a message with what 5001, arg1 1, arg2 0 and object "OK" to the activity's service
 * messenger, and also keeps it in activity.serviceMessage. The messenger is read once into a
 * local, and a null messenger or a failed send ends quietly.
 */
package com.lorvivan.exportitcli.activity;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

    public class SendOkRunnable implements Runnable {
        public final eXportitClient activity;
        public SendOkRunnable(eXportitClient activity)
        {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.serviceMessage  = Message.obtain(null, 5001, 1, 0, "OK");
            final Messenger messenger = activity.serviceMessenger;
            if (messenger != null) {
                try {
                    messenger.send(activity.serviceMessage);
                } catch (final RemoteException|RuntimeException e) {

                }
            }
        }
    }
