/*
 * Binder stub for the split install service callback: each incoming transaction code has its
 * arguments read from the parcel, its pending task removed from the service holder and a log line
 * written, and some codes also complete the task. Codes 2, 4 and 13 need this object to be a
 * ModeTaskCallback, and the other handled codes need a TaskCallback; any other type fails the cast
 * with a ClassCastException.
 */
package app.splitinstall;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.play.core.splitinstall.SplitInstallException;

public abstract class SplitInstallCallbackStub extends BinderStub implements SplitInstallCallback {

    public SplitInstallCallbackStub() {
        // Passed to BinderStub as this stub's interface descriptor.
        super("com.google.android.play.core.splitinstall.protocol.ISplitInstallServiceCallback");
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 2: {
                // The session id is read before the bundle because parcel reads must follow the
                // order in which the values were written; the bundle is read only to move past it.
                final int sessionId = data.readInt();
                ParcelUtils.readParcelable(data, Bundle.CREATOR);
                final ModeTaskCallback callback = (ModeTaskCallback) this;
                // For every handled code the pending task leaves the holder's list, whether or not
                // a result is set afterwards.
                callback.service.serviceHolder.removeTask(callback.task);
                SplitInstallServiceClient.logger.d("onStartInstall(%d)", sessionId);
                // In this mode the task completes with the session id
                if (callback.mode == 2) {
                    callback.task.setResult(sessionId);
                }
                break;
            }
            case 3: {
                final int sessionId = data.readInt();
                ParcelUtils.readParcelable(data, Bundle.CREATOR);
                final TaskCallback callback = (TaskCallback) this;
                callback.service.serviceHolder.removeTask(callback.task);
                SplitInstallServiceClient.logger.d("onCompleteInstall(%d)", sessionId);
                break;
            }
            case 4: {
                final int sessionId = data.readInt();
                ParcelUtils.readParcelable(data, Bundle.CREATOR);
                final ModeTaskCallback callback = (ModeTaskCallback) this;
                callback.service.serviceHolder.removeTask(callback.task);
                SplitInstallServiceClient.logger.d("onCancelInstall(%d)", sessionId);
                // Which callback completes the task depends on mode: mode 2 gets the session id on
                // start (code 2), mode 0 gets null on cancel (code 4), and mode 1 gets null on
                // deferred language uninstall (code 13).
                if (callback.mode == 0) {
                    callback.task.setResult(null);
                }
                break;
            }
            case 5: {
                final int sessionId = data.readInt();
                ParcelUtils.readParcelable(data, Bundle.CREATOR);
                final TaskCallback callback = (TaskCallback) this;
                callback.service.serviceHolder.removeTask(callback.task);
                SplitInstallServiceClient.logger.d("onGetSession(%d)", sessionId);
                break;
            }
            case 6: {
                // Errors carry no session id, only a bundle, whose int error_code becomes a
                // SplitInstallException on the task; a bundle without that key gives 0, as
                // Bundle.getInt does.
                final Bundle bundle = ParcelUtils.readParcelable(data, Bundle.CREATOR);
                final TaskCallback callback = (TaskCallback) this;
                callback.service.serviceHolder.removeTask(callback.task);
                final int errorCode = bundle.getInt("error_code");
                SplitInstallServiceClient.logger.e("onError(%d)", errorCode);
                callback.task.setException(new SplitInstallException(errorCode));
                break;
            }
            case 7: {
                // Session states arrive as a typed list of bundles rather than a single bundle;
                // the list is read and discarded.
                data.createTypedArrayList(Bundle.CREATOR);
                final TaskCallback callback = (TaskCallback) this;
                callback.service.serviceHolder.removeTask(callback.task);
                SplitInstallServiceClient.logger.d("onGetSessionStates");
                break;
            }
            case 8: {
                ParcelUtils.readParcelable(data, Bundle.CREATOR);
                final TaskCallback callback = (TaskCallback) this;
                callback.service.serviceHolder.removeTask(callback.task);
                SplitInstallServiceClient.logger.d("onDeferredUninstall");
                break;
            }
            case 9: {
                ParcelUtils.readParcelable(data, Bundle.CREATOR);
                final TaskCallback callback = (TaskCallback) this;
                callback.service.serviceHolder.removeTask(callback.task);
                SplitInstallServiceClient.logger.d("onDeferredInstall");
                break;
            }
            case 10: {
                ParcelUtils.readParcelable(data, Bundle.CREATOR);
                final TaskCallback callback = (TaskCallback) this;
                callback.service.serviceHolder.removeTask(callback.task);
                SplitInstallServiceClient.logger.d("onGetSplitsForAppUpdate");
                break;
            }
            case 11: {
                ParcelUtils.readParcelable(data, Bundle.CREATOR);
                final TaskCallback callback = (TaskCallback) this;
                callback.service.serviceHolder.removeTask(callback.task);
                SplitInstallServiceClient.logger.d("onCompleteInstallForAppUpdate");
                break;
            }
            case 12: {
                ParcelUtils.readParcelable(data, Bundle.CREATOR);
                final TaskCallback callback = (TaskCallback) this;
                callback.service.serviceHolder.removeTask(callback.task);
                SplitInstallServiceClient.logger.d("onDeferredLanguageInstall");
                break;
            }
            case 13: {
                ParcelUtils.readParcelable(data, Bundle.CREATOR);
                final ModeTaskCallback callback = (ModeTaskCallback) this;
                callback.service.serviceHolder.removeTask(callback.task);
                SplitInstallServiceClient.logger.d("onDeferredLanguageUninstall");
                if (callback.mode == 1) {
                    callback.task.setResult(null);
                }
                break;
            }
            default:
                // False tells the caller the transaction was not handled here.
                return false;
        }
        return true;
    }

}
