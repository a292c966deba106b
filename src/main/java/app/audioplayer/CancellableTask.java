package app.audioplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class CancellableTask <Params> {

    // The thread pool for the tasks
    public static Executor executor = new ThreadPoolExecutor(2, 5, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    // To call commands from the class that instantiated this class
    public final Handler handler;
    // True if the task was cancelled
    public boolean cancelled;

    /**
     * Initializes a new instance of this class
     */
    public CancellableTask() {
        // Callbacks are posted to the main looper whatever thread creates the task.
        this.handler = new Handler(Looper.getMainLooper());
        this.cancelled = false;
    }

    /**
     * Runs code in a background thread.
     *
     * @param params The values to be passed into the computation method, if any
     */
    @SafeVarargs
    public final void executeTask(Params... params) {
        Runnable task = new TaskRunnable(this, params);
        executor.execute(task);
    }

    /**
     * This method is called on the background thread. It's used to process
     * the objects passed into the {@code param} argument.
     *
     * @param params The values to operate on
     * @throws InterruptedException Can be thrown if the task is cancelled
     */
    public abstract Void compute(Params... params) throws InterruptedException;

    /**
     * Called on the main thread after {@link #compute(Object[])} finished
     * without the task being cancelled
     */
    public void onFinished() {
    }
}
