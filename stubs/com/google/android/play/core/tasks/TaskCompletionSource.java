package com.google.android.play.core.tasks;

import app.tasks.InstallTask;

/* Stand-in for the task library's completion source: completes its task once. */
public class TaskCompletionSource<T> {
    public final InstallTask task = new InstallTask();

    public void setResult(T result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
