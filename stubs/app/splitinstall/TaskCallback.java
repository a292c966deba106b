package app.splitinstall;

import com.google.android.play.core.tasks.TaskCompletionSource;

/* Stand-in for the split-install library's callback for one task of its service client. */
public class TaskCallback extends SplitInstallCallbackStub {
    public final SplitInstallServiceClient service;
    public final TaskCompletionSource task;

    public TaskCallback(SplitInstallServiceClient service, TaskCompletionSource task) {
        this.service = service;
        this.task = task;
    }
}
