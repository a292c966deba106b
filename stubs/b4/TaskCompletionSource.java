package b4;

/* Stand-in for the task library's completion source under its short name; app.tasks.CompletionSource is its body. */
public class TaskCompletionSource<T> extends app.tasks.CompletionSource<T> {
}
