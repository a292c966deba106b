package app.audioplayer;

import android.content.DialogInterface;

import com.lorvivan.exportitcli.activity.eXportitClient;

/**
 * Click listener that does nothing, for dialog buttons that only need to close the dialog. The
 * client argument is ignored.
 */
public class NoOpDialogListener implements DialogInterface.OnClickListener {

    /**
     * Constructor
     *
     * @param client A handle to the instantiated eXportitClient class
     */
    public NoOpDialogListener(eXportitClient client) {

    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
