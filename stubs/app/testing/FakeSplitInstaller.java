/*
 * Stand-in for the split-install store service: it keeps the installed languages (the device's,
 * which a store installs with the app, plus those installed through it), turns each request into
 * split files for ExtractedPackTask, reports the session's states through TaskRunnable and
 * completes the task. It downloads nothing; only a test's own refuse() makes an install fail.
 */
package app.testing;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;

import app.oblanex.ExtractedPackTask;
import app.oblanex.TaskRunnable;
import app.splitinstall.SplitInstallClient;
import app.splitinstall.StateListenerRegistry;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskCompletionSource;
import com.google.android.play.core.tasks.TaskExecutors;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class FakeSplitInstaller implements SplitInstallManager {
    public final Context context;
    public final Executor executor = TaskExecutors.MAIN_THREAD;
    public final StateListenerRegistry primaryListeners = new StateListenerRegistry();
    public final StateListenerRegistry secondaryListeners = new StateListenerRegistry();
    public final Set<String> installedLanguages = new LinkedHashSet<>();
    public final Map<String, Integer> refused = new HashMap<>();
    private SplitInstallSessionState session;
    private TaskCompletionSource<Integer> sessionTask;
    private int lastSessionId;

    public FakeSplitInstaller(Context context) {
        this.context = context;
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        for (int i = 0; i < locales.size(); i++) installedLanguages.add(locales.get(i).getLanguage());
    }

    /** The test's own call: installs of this language fail with this error code. */
    public void refuse(String language, int errorCode) {
        refused.put(language, errorCode);
    }

    public static String moduleNameOf(String splitId) {
        int config = splitId.indexOf(".config.");
        return splitId.startsWith("config.") ? "base" : config < 0 ? splitId : splitId.substring(0, config);
    }

    public synchronized SplitInstallSessionState currentSessionState() {
        return session;
    }

    @Override
    public synchronized Set<String> getInstalledLanguages() {
        return new LinkedHashSet<>(installedLanguages);
    }

    @Override
    public void registerListener(SplitInstallStateUpdatedListener listener) {
        primaryListeners.register(listener);
    }

    @Override
    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        primaryListeners.unregister(listener);
    }

    @Override
    public synchronized Task startInstall(SplitInstallRequest request) {
        TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        List<String> languages = SplitInstallClient.languageTags(request.languages);
        for (String language : languages) {
            if (refused.containsKey(language)) {
                source.setException(new SplitInstallException(refused.get(language)));
                return source.task;
            }
        }
        sessionTask = source;
        report(new SplitInstallSessionState(++lastSessionId, 1, 0, 0, 0, request.moduleNames, languages));
        List<File> splits = new ArrayList<>();
        File dir = new File(context.getFilesDir(), "splits");
        for (String module : request.moduleNames) splits.add(new File(dir, module + ".apk"));
        for (String language : languages) splits.add(new File(dir, "config." + language + ".apk"));
        executor.execute(new ExtractedPackTask(this, splits, languages));
        return source.task;
    }

    /** Called by InstallRunnable as the session moves on; INSTALLED (5) completes its task. */
    public synchronized void update(int status, long bytesDownloaded, List<String> languages) {
        if (status == 5) installedLanguages.addAll(languages);
        report(new SplitInstallSessionState(session.getSessionId(), status, 0, bytesDownloaded, session.totalBytesToDownload(), session.getModuleNames(), languages));
        if (status == 5) sessionTask.setResult(session.getSessionId());
    }

    private void report(SplitInstallSessionState state) {
        session = state;
        executor.execute(new TaskRunnable(this, state));
    }

    @Override
    public synchronized Task cancelInstall(int sessionId) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Goes straight to CANCELED (7), without the CANCELING (9) state that Play Core reports
        // first.
        if (session != null && session.getSessionId() == sessionId && session.getStatus() < 5) {
            report(new SplitInstallSessionState(sessionId, 7, 0, 0, 0, session.getModuleNames(), session.languages));
        }
        source.setResult(null);
        return source.task;
    }

    /**
     * Removes the languages at once, while Play Core only schedules their uninstall for a later
     * time.
     */
    @Override
    public synchronized Task deferredLanguageUninstall(List<Locale> languages) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        installedLanguages.removeAll(SplitInstallClient.languageTags(languages));
        source.setResult(null);
        return source.task;
    }
}
