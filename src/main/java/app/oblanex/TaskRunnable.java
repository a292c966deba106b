/*
 * Bundles ten small jobs behind one Runnable, selected by the constructor that sets kind. Kind 0
 * applies a session bundle and, if it is accepted, drains the ExtractorLoop's task queue on the
 * calling thread. Kind 1 notifies pack-state listeners and kind 2 forwards an intent to its
 * receiver. Kinds 3 and 4 commit a merged or updated pack to storage, and kinds 5 and 6 push
 * split-install session states to listener registries. Kinds 7 to 9 deliver a Task outcome to the
 * listener held in a ListenerEntry, each while holding that entry's lock.
 */
package app.oblanex;

import android.content.Intent;
import android.os.Bundle;

import app.internal.CompletionListener;
import app.internal.PendingTaskRegistry;
import app.splitinstall.SplitInstallClient;
import app.splitinstall.StateListenerRegistry;
import app.testing.FakeSplitInstaller;
import app.work.ExtractionTask;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.tasks.ListenerEntry;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public final class TaskRunnable implements Runnable {
    /**
     * For kinds 0 to 5, payload is the handler or notifier and target its argument; for kinds 6 to
     * 9 the roles swap, with target the client or listener entry and payload the request or task.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * Used by kind 9: onSuccess gets the task's result while the entry's lock is held, and an
     * entry whose listener is null is skipped.
     */
    private void notifyListener() {
        synchronized (((ListenerEntry) this.target).lock) {
            if (((ListenerEntry) this.target).listener != null) {
                ((OnSuccessListener) ((ListenerEntry) this.target).listener).onSuccess(((Task) payload).getResult());
            }
        }
    }

    /**
     * The marker is not stored; its type only selects this overload, which sets kind 8 rather than
     * 7 or 9.
     */
    public TaskRunnable(ListenerEntry entry, Task task, FailureMarker marker) {
        kind = 8;
        target = entry;
        payload = task;
    }

    public TaskRunnable(ListenerEntry entry, Task task) {
        kind = 7;
        target = entry;
        payload = task;
    }

    public TaskRunnable(ListenerEntry entry, Task task, SuccessMarker marker) {
        kind = 9;
        target = entry;
        payload = task;
    }

    public TaskRunnable(SplitInstallClient client, SplitInstallRequest request) {
        kind = 6;
        target = client;
        payload = request;
    }

    public TaskRunnable(FakeSplitInstaller installer, SplitInstallSessionState state) {
        kind = 5;
        payload = installer;
        target = state;
    }

    public TaskRunnable(UpdateTaskHandler handler, UpdateTask task) {
        kind = 4;
        payload = handler;
        target = task;
    }

    public TaskRunnable(MergeTaskHandler handler, MergeTask task) {
        kind = 3;
        payload = handler;
        target = task;
    }

    public TaskRunnable(IntentForwarder forwarder, Intent intent) {
        kind = 2;
        payload = forwarder;
        target = intent;
    }

    public TaskRunnable(PackStateNotifier notifier, AssetPackState assetPackState) {
        kind = 1;
        payload = notifier;
        target = assetPackState;
    }

    public TaskRunnable(PackStateNotifier notifier, Bundle bundle) {
        kind = 0;
        payload = notifier;
        target = bundle;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                PackStateNotifier notifier = (PackStateNotifier) payload;
                Bundle bundle = (Bundle) target;
                SessionStore store = notifier.sessionStore;
                // Passes 1 to SessionUpdate, whereas ExtractedPackTask passes 0; the loop runs
                // only when the update returns true.
                if (((Boolean) store.runLocked(new SessionUpdate(store, bundle, 1))).booleanValue()) {
                    ExtractorLoop loop = notifier.extractorLoop;
                    loop.getClass();
                    ExtractorLoop.logger.info("Run extractor loop");
                    // compareAndSet lets only one thread run the loop at a time, and a second
                    // caller returns at once. looping goes back to false only when no task is
                    // left.
                    if (!loop.looping.compareAndSet(false, true)) {
                        ExtractorLoop.logger.warn("runLoop already looping; return");
                        return;
                    }
                    while (true) {
                        ExtractionTask task = null;
                        try {
                            // After an ExtractionException, task stays null, so the null check
                            // below ends the loop. Before that, a session id of 0 or more is
                            // failed and reported, while -1 is only logged.
                            task = loop.taskSource.nextTask();
                        } catch (ExtractionException e) {
                            ExtractorLoop.logger.error("Error while getting next extraction task: %s", e.getMessage());
                            if (e.sessionId >= 0) {
                                loop.sessionStateProvider.get().failSession(e.sessionId);
                                loop.reportFailure(e.sessionId, e);
                            }
                        }
                        if (task == null) {
                            loop.looping.set(false);
                            return;
                        }
                        // Each task goes to the handler for its class. A thrown exception fails
                        // only that task's session, and the loop then goes on with the next task.
                        try {
                            if (task instanceof ChunkTask) {
                                loop.chunkHandler.handle((ChunkTask) task);
                            } else if (task instanceof SliceTask) {
                                loop.sliceHandler.handle((SliceTask) task);
                            } else if (task instanceof PatchTask) {
                                loop.patchHandler.handle((PatchTask) task);
                            } else if (task instanceof MergeTask) {
                                loop.mergeHandler.handle((MergeTask) task);
                            } else if (task instanceof VerifyTask) {
                                loop.verifyHandler.handle((VerifyTask) task);
                            } else if (task instanceof UpdateTask) {
                                loop.updateHandler.handle((UpdateTask) task);
                            } else {
                                ExtractorLoop.logger.error("Unknown task type: %s", task.getClass().getName());
                            }
                        } catch (Exception e2) {
                            ExtractorLoop.logger.error("Error during extraction task: %s", e2.getMessage());
                            loop.sessionStateProvider.get().failSession(task.sessionId);
                            loop.reportFailure(task.sessionId, e2);
                        }
                    }
                } else {
                    return;
                }
            // This is the runnable that ExtractedPackTask posts to the handler after a successful
            // session update.
            case 1:
                ((PackStateNotifier) payload).notifyListeners((AssetPackState) target);
                return;
            case 2:
                IntentForwarder forwarder = (IntentForwarder) payload;
                forwarder.receiver.handleIntent(forwarder.context, (Intent) target);
                return;
            case 3:
                MergeTaskHandler mergeTaskHandler = (MergeTaskHandler) payload;
                MergeTask mergeTask = (MergeTask) target;
                // Merge and update tasks finish the same way: the pack is committed under its name
                // with the task's versionCode and packVersion.
                mergeTaskHandler.storage.commitPack((String) mergeTask.packName, mergeTask.versionCode, mergeTask.packVersion);
                return;
            case 4:
                UpdateTaskHandler updateTaskHandler = (UpdateTaskHandler) payload;
                UpdateTask updateTask = (UpdateTask) target;
                updateTaskHandler.storage.commitPack((String) updateTask.packName, updateTask.versionCode, updateTask.packVersion);
                return;
            case 5:
                FakeSplitInstaller installer = (FakeSplitInstaller) payload;
                SplitInstallSessionState sessionState = (SplitInstallSessionState) target;
                // Both registries receive the same state, the primary one first.
                installer.primaryListeners.dispatch(sessionState);
                installer.secondaryListeners.dispatch(sessionState);
                return;
            case 6:
                StateListenerRegistry listeners = ((SplitInstallClient) target).stateListeners;
                SplitInstallRequest request = (SplitInstallRequest) payload;
                List moduleNames = request.moduleNames;
                List languages = SplitInstallClient.languageTags(request.languages);
                Bundle bundle2 = new Bundle();
                // Kind 6 answers a request without a real install: it builds a state with session
                // id 0, status 5, error code 0 and zero byte counts. Module and language lists are
                // added only when non-empty.
                bundle2.putInt("session_id", 0);
                bundle2.putInt("status", 5);
                bundle2.putInt("error_code", 0);
                if (!moduleNames.isEmpty()) {
                    bundle2.putStringArrayList("module_names", new ArrayList<>(moduleNames));
                }
                if (!languages.isEmpty()) {
                    bundle2.putStringArrayList("languages", new ArrayList<>(languages));
                }
                bundle2.putLong("total_bytes_to_download", 0);
                bundle2.putLong("bytes_downloaded", 0);
                listeners.dispatch(SplitInstallSessionState.fromBundle(bundle2));
                return;
            case 7:
                // The entry's lock is taken before the registry's lock, and the completion source
                // is dropped from pendingTasks only while a listener is still set.
                synchronized (((ListenerEntry) target).lock) {
                    if (((ListenerEntry) target).listener != null) {
                        CompletionListener completionListener = (CompletionListener) ((ListenerEntry) target).listener;
                        PendingTaskRegistry registry = completionListener.registry;
                        TaskCompletionSource source = completionListener.source;
                        synchronized (registry.lock) {
                            registry.pendingTasks.remove(source);
                        }
                    }
                }
                return;
            case 8:
                // The exception is read under the task's own lock, and onFailure is then called
                // while the entry's lock is still held.
                synchronized (((ListenerEntry) target).lock) {
                    if (((ListenerEntry) target).listener != null) {
                        OnFailureListener failureListener = (OnFailureListener) ((ListenerEntry) target).listener;
                        Task failedTask = (Task) payload;
                        Exception exception;
                        synchronized (failedTask.lock) {
                            exception = failedTask.exception;
                        }
                        failureListener.onFailure(exception);
                    }
                }
                return;
            default:
                // Kind 9, and any kind not matched above, delivers the success result.
                notifyListener();
                return;
        }
    }
}
