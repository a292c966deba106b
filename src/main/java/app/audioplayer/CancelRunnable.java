package app.audioplayer;

/**
 * Delivers the result of a CancellableTask on the main thread.
 */
public final class CancelRunnable implements Runnable {
    /** Code describing the type of task this is */
    public final int code;

    /** A handle to the object that instantiated this Runnable */
    public final CancellableTask task;

    /**
     * Initialize the CancelRunnable.
     *
     * @param task A handle to the object that instantiated this runnable.
     * @param code 0 if the task finished, any other value if it was cancelled.
     */
    public CancelRunnable(CancellableTask task, int code) {
        this.code = code;
        this.task = task;
    }

    /**
     * Executes the code in the {@link #run()} method.
     */
    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                // onFinished() runs for code 0, which TaskRunnable posts when compute() finished
                // without being cancelled.
                task.onFinished();
                break;
            case 1:
                break;

        }
    }
}
