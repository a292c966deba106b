/* Stand-in for the task library's task: completes once and hands its outcome to each listener through app.oblanex.TaskRunnable on the listener's executor. */
package app.tasks;

import app.oblanex.FailureMarker;
import app.oblanex.SuccessMarker;
import app.oblanex.TaskRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class InstallTask extends app.audioplayer.tasks.InstallTask {
    public final Object lock = new Object();
    public boolean complete;
    public Object result;
    public Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    public InstallTask addOnSuccessListener(Executor executor, SuccessListener listener) {
        return listen(executor, new ListenerEntry(listener), true);
    }

    public InstallTask addOnFailureListener(Executor executor, FailureListener listener) {
        return listen(executor, new ListenerEntry(listener), false);
    }

    @Override
    public InstallTask addSuccessListener(Executor executor, SuccessListener listener) {
        return addOnSuccessListener(executor, listener);
    }

    @Override
    public InstallTask addFailureListener(Executor executor, FailureListener listener) {
        return addOnFailureListener(executor, listener);
    }

    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }

    private InstallTask listen(Executor executor, ListenerEntry entry, boolean success) {
        Runnable send = () -> {
            if ((exception == null) == success) {
                executor.execute(success ? new TaskRunnable(entry, this, (SuccessMarker) null) : new TaskRunnable(entry, this, (FailureMarker) null));
            }
        };
        synchronized (lock) {
            if (!complete) {
                waiting.add(send);
                return this;
            }
        }
        send.run();
        return this;
    }

    public void complete(Object result, Exception exception) {
        synchronized (lock) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            this.result = result;
            this.exception = exception;
        }
        for (Runnable send : waiting) send.run();
        waiting.clear();
    }
}
