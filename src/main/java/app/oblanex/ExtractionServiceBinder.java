/*
 * Holds the context, pack storage, installed-pack scanner and extraction task queue that the
 * extraction service stub works with. It adds a logger tagged AssetPackExtractionService and looks
 * up the notification manager once, when the binder is built.
 */
package app.oblanex;

import android.app.NotificationManager;
import android.content.Context;

import app.internal.Logger;
import app.internal.ServiceStub;

public final class ExtractionServiceBinder extends ServiceStub {
    public final Context context;
    public final PackStorage storage;
    public final InstalledPackScanner stateManager;

    public final NotificationManager notificationManager;
    public final Logger logger = new Logger("AssetPackExtractionService");
    public final ExtractionTaskQueue tasks;

    public ExtractionServiceBinder(Context context, PackStorage packStorage, InstalledPackScanner scanner, ExtractionTaskQueue taskQueue) {
        this.context = context;
        storage = packStorage;
        stateManager = scanner;
        tasks = taskQueue;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
