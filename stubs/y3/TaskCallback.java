package y3;

import app.splitinstall.SplitInstallCallbackStub;

/* Stand-in for the split-install library's callback for one task of its service client. */
public class TaskCallback extends SplitInstallCallbackStub {
    public final SplitInstallServiceClient service;
    public final b4.TaskCompletionSource task;

    public TaskCallback(SplitInstallServiceClient service, b4.TaskCompletionSource task) {
        this.service = service;
        this.task = task;
    }
}
