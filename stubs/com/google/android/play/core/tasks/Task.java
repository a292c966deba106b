/* Stand-in for the task library's task: completes once and hands its outcome to each listener through app.oblanex.TaskRunnable on the listener's executor. */
package com.google.android.play.core.tasks;

import app.oblanex.FailureMarker;
import app.oblanex.SuccessMarker;
import app.oblanex.TaskRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<ResultT> {
    public final Object lock = new Object();
    public boolean complete;
    public Object result;
    public Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    public Task<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        return listen(executor, new ListenerEntry(listener), true);
    }

    public Task<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return listen(executor, new ListenerEntry(listener), false);
    }

    /**
     * Returns the stored result even when incomplete or failed; the library throws in both cases.
     */
    @SuppressWarnings("unchecked")
    public ResultT getResult() {
        synchronized (lock) {
            return (ResultT) result;
        }
    }

    private Task<ResultT> listen(Executor executor, ListenerEntry entry, boolean success) {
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

    void complete(Object result, Exception exception) {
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
