package app.audioplayer;

import android.os.Message;
import android.os.RemoteException;

import com.google.android.play.core.tasks.OnSuccessListener;

/**
 * Reports a removed language to the dialog (2107).
 */
public class DeleteSuccessListener implements OnSuccessListener {
    public final AddLanguageDialog dialog;

    public DeleteSuccessListener(AddLanguageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object result) {
        try {
            // arg1 is the removed row, read when the removal completes, and arg2 is unused. A
            // failed send is dropped.
            dialog.messenger.send(Message.obtain(null, 2107, dialog.deletePosition, 0, "OK"));
        } catch (RemoteException e1) {
        }
    }
}
