/*
 * Runs one of two jobs. Kind 0 applies a session bundle to the notifier's SessionStore under that
 * store's lock. Only when the update returns true does it post a listener notification for the
 * given AssetPackState to the notifier's handler and refresh the state service. Kind 1 turns split
 * files into ACTION_VIEW intents for FakeSplitInstaller and queues an InstallRunnable on that
 * installer's executor.
 */
package app.oblanex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.support.Utils;
import app.testing.FakeSplitInstaller;
import app.testing.InstallRunnable;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ExtractedPackTask implements Runnable {
    public final int kind;
    /**
     * Holds the AssetPackState for kind 0 and the language list for kind 1; files holds the Bundle
     * or the split file list in the same way.
     */
    public final Object listener;
    public final Object files;
    public final Object owner;

    public ExtractedPackTask(PackStateNotifier notifier, Bundle bundle, AssetPackState assetPackState) {
        kind = 0;
        owner = notifier;
        files = bundle;
        listener = assetPackState;
    }

    public ExtractedPackTask(FakeSplitInstaller installer, List list, List list2) {
        kind = 1;
        owner = installer;
        files = list;
        listener = list2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                PackStateNotifier notifier = (PackStateNotifier) owner;
                Bundle bundle = (Bundle) files;
                AssetPackState assetPackState = (AssetPackState) listener;
                SessionStore store = notifier.sessionStore;
                // SessionUpdate gets 0 here, while TaskRunnable kind 0 passes 1 for the same store
                // and bundle type; the returned Boolean decides whether anyone is notified.
                if (((Boolean) store.runLocked(new SessionUpdate(store, bundle, 0))).booleanValue()) {
                    notifier.handler.post(new TaskRunnable(notifier, assetPackState));
                    notifier.stateServiceProvider.get().refresh();
                    return;
                }
                return;
            default:
                FakeSplitInstaller installer = (FakeSplitInstaller) owner;
                List splitFiles = (List) files;
                List languages = (List) listener;
                installer.getClass();
                ArrayList intents = new ArrayList();
                ArrayList moduleNames = new ArrayList();
                Iterator it = splitFiles.iterator();
                while (it.hasNext()) {
                    File file = (File) it.next();
                    // The file's base name serves as the split id, and the module name is derived
                    // from that same id.
                    String splitId = Utils.baseName(file);
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, installer.context.getContentResolver().getType(uri));
                    // The read grant lets whatever handles the intent open the file URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("module_name", FakeSplitInstaller.moduleNameOf(splitId));
                    intent.putExtra("split_id", splitId);
                    intents.add(intent);
                    moduleNames.add(FakeSplitInstaller.moduleNameOf(Utils.baseName(file)));
                }
                SplitInstallSessionState state = installer.currentSessionState();
                // Without a current session state nothing is queued, and the intents built above
                // are dropped.
                if (state != null) {
                    installer.executor.execute(new InstallRunnable(installer, state.totalBytesToDownload(), intents, moduleNames, languages));
                    return;
                }
                return;
        }
    }
}
