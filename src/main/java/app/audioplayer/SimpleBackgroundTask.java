package app.audioplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class SimpleBackgroundTask <Params> {
    // The thread pool for the tasks
    public static Executor executor = new ThreadPoolExecutor(2, 5, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    // To call commands from the class that instantiated this class
    public final Handler handler;

    /**
     * Initializes a new instance of this class
     */
    public SimpleBackgroundTask() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs code in a background thread.
     *
     * @param params The values to be passed into the computation method, if any
     */
    @SafeVarargs
    public final void executeTask(Params... params) {
        // Varargs params are handed to TaskRunnable as-is; passing no arguments gives an empty
        // array.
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
}
