package app.audioplayer.tasks;

import java.util.concurrent.Executor;

/* Stand-in for the split-install library's task under the name the app uses; app.tasks.InstallTask is its body. */
public abstract class InstallTask {
    public abstract InstallTask addSuccessListener(Executor executor, app.tasks.SuccessListener listener);

    public abstract InstallTask addFailureListener(Executor executor, app.tasks.FailureListener listener);
}
