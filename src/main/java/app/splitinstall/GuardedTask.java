package app.splitinstall;

import com.google.android.play.core.tasks.TaskCompletionSource;

/**
 * A Runnable that sends any Exception from execute to its task, if one is set; Errors still
 * propagate.
 */
public abstract class GuardedTask implements Runnable {

    public GuardedTask() {
        this.taskSource = null;
    }

    public final TaskCompletionSource<?> taskSource;

    public abstract void execute();

    public GuardedTask(final TaskCompletionSource<?> taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void run() {
        try {
            this.execute();
        } catch (Exception e) {
            // Report the failure to the task, if there is one
            // With no task attached, such as after the no-argument constructor, a failure is
            // dropped without notice.
            if (taskSource != null) {
                taskSource.setException(e);
            }
        }
    }
}
