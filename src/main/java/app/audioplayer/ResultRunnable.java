package app.audioplayer;

/**
 * Posted by TaskRunnable type 1 with code 0 on success or 1 when interrupted; currently no code
 * does anything.
 */
public final class ResultRunnable implements Runnable {
    /** Code describing the type of task this is */
    public final int code;

    /** A handle to the object that instantiated this Runnable */
    public final BackgroundTask task;
    /**
     * Initializes a new instance of the ResultRunnable class.
     *
     * @param task A handle to the object that instantiated this Runnable.
     */
    public ResultRunnable(BackgroundTask task, int code) {
        this.code = code;
        this.task = task;
    }
    /**
     * Does nothing for any code.
     */
    @Override
    public final void run() {
        switch (this.code) {
            default:
                break;
        }
    }
}
