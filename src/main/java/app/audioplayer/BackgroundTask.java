package app.audioplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask <Params> {
    // The thread pool for the tasks
    public static Executor executor = new ThreadPoolExecutor(2, 5, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    // To call commands from the class that instantiated this class
    public final Handler handler;
    /**
     * Initializes a new instance of this class
     */
    public BackgroundTask() {
        // Tied to the main looper, so result runnables posted through it run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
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
}
