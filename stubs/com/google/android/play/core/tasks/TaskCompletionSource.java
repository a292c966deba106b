package com.google.android.play.core.tasks;

/* Stand-in for the task library's completion source: completes its task once. */
public class TaskCompletionSource<T> {
    public final Task<T> task = new Task<>();

    public void setResult(T result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
