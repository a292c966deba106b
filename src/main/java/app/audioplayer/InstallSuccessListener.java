package app.audioplayer;

import android.os.Message;
import android.os.RemoteException;

import com.google.android.play.core.tasks.OnSuccessListener;

/**
 * Reports an installed language to the dialog (2102, success).
 */
public class InstallSuccessListener implements OnSuccessListener {
    public final AddLanguageDialog dialog;

    public InstallSuccessListener(AddLanguageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object result) {
        try {
            // arg1 is the row being installed, read at completion, and arg2 = 1 marks success. A
            // failed send is dropped.
            dialog.messenger.send(Message.obtain(null, 2102, dialog.currentPosition, 1, "OK"));
        } catch (RemoteException e1) {
        }
    }
}
