package app.internal;

import com.google.android.play.core.tasks.TaskCompletionSource;

/* Stand-in for a library completion listener: the registry that holds its source while the task is pending. */
public class CompletionListener {
    public PendingTaskRegistry registry;
    public TaskCompletionSource source;
}
