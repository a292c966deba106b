package app.splitinstall;

import com.google.android.play.core.tasks.TaskCompletionSource;

/* Stand-in for the split-install library's task callback whose mode says which result completes the task. */
public class ModeTaskCallback extends TaskCallback {
    public final int mode;

    public ModeTaskCallback(SplitInstallServiceClient service, TaskCompletionSource task, int mode) {
        super(service, task);
        this.mode = mode;
    }
}
