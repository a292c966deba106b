/* Stand-in for the split-install library's service holder: the bound service, the tasks waiting on it and the handler its callbacks run on. */
package app.splitinstall;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.internal.Logger;

import com.google.android.play.core.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Set;

public class ServiceHolder {
    public final Context context;
    public final Logger logger;
    public final BinderConverter<? extends IInterface> converter;
    public final Set<TaskCompletionSource<?>> tasks = new HashSet<>();
    public final IBinder.DeathRecipient deathRecipient = () -> binderDied();
    public ServiceConnectionImpl connection;
    public IInterface binder;
    public boolean bound;
    private Handler handler;

    public ServiceHolder(Context context, Logger logger, BinderConverter<? extends IInterface> converter) {
        this.context = context;
        this.logger = logger;
        this.converter = converter;
    }

    public synchronized Handler handler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private void binderDied() {
        logger.d("reportBinderDeath");
        binder = null;
        bound = false;
    }

    public synchronized void removeTask(TaskCompletionSource<?> task) {
        tasks.remove(task);
    }

    public synchronized void clear() {
        tasks.clear();
    }
}
