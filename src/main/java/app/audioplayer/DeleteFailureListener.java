package app.audioplayer;

import android.os.Message;
import android.os.RemoteException;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.tasks.OnFailureListener;

/**
 * Reports a failed removal to the dialog (2108) with its error code, -99 when it has none.
 */
public class DeleteFailureListener implements OnFailureListener {
    public final AddLanguageDialog dialog;

    public DeleteFailureListener(AddLanguageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Exception e) {
        try {
            // arg1 is the row being removed, read when the failure arrives, and arg2 is the error
            // code. A send that fails is dropped.
            dialog.messenger.send(Message.obtain(null, 2108, dialog.deletePosition, e instanceof SplitInstallException ? ((SplitInstallException) e).errorCode : -99, "OK"));
        } catch (RemoteException e1) {
        }
    }
}
