package y3;

/* Stand-in for the split-install library's task callback whose mode says which result completes the task. */
public class ModeTaskCallback extends TaskCallback {
    public final int mode;

    public ModeTaskCallback(SplitInstallServiceClient service, b4.TaskCompletionSource task, int mode) {
        super(service, task);
        this.mode = mode;
    }
}
