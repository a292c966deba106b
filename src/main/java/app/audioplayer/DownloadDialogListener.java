/*
 * When the download dialog's button is clicked, this reads the save folder from the client's edit
 * field. It then builds an intent with the download URL, its number, the file type, the messenger
 * and the storage paths, and starts DownLoaderService with it. The folder and the intent are
 * stored in eXportitClient's static fields.
 */
package app.audioplayer;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorvivan.exportitcli.activity.DownLoaderService;
import com.lorvivan.exportitcli.activity.eXportitClient;

public class DownloadDialogListener implements DialogInterface.OnClickListener {

    /** A handle to the outer class */
    public final eXportitClient client;

    /**
     * Constructor
     *
     * @param client A handle to the instantiated eXportitClient class
     */
    public DownloadDialogListener(eXportitClient client) {
        this.client = client;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // The folder is read at click time, so any edit made in the dialog before pressing the
        // button is used.
        eXportitClient.savedFilesDir = client.savedFilesDirEdit.getText().toString();

        // A storage path shorter than two characters is sent to the service as an empty string.
        if (eXportitClient.extStorageDir.length() < 2)
            eXportitClient.extStorageDir = "";

        eXportitClient.downloadIntent = new Intent();
        eXportitClient.downloadIntent.setClass(client, DownLoaderService.class);
        eXportitClient.downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        eXportitClient.downloadIntent.putExtra("getURL", client.downloadUrl);
        eXportitClient.downloadIntent.putExtra("urlNb", client.urlNumber);
        eXportitClient.downloadIntent.putExtra("file_type", client.fileType);
        eXportitClient.downloadIntent.putExtra("MESSENGER", client.messenger);
        eXportitClient.downloadIntent.putExtra("ExtStorageDir", eXportitClient.extStorageDir);
        eXportitClient.downloadIntent.putExtra("saved_file_name", eXportitClient.savedFileName);
        eXportitClient.downloadIntent.putExtra("saved_files_dir", eXportitClient.savedFilesDir);
        client.startService(eXportitClient.downloadIntent);
    }
}
