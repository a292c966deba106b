/* Stand-in for the split-install library's manager, under the name the app uses; app.testing.FakeSplitInstaller does the work. */
package app.audioplayer.splitinstall;

import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface SplitInstallManager {
    Set<String> getInstalledLanguages();

    void registerListener(SplitStateUpdateListener listener);

    void unregisterListener(SplitStateUpdateListener listener);

    Task startInstall(SplitInstallRequest request);

    Task cancelInstall(int sessionId);

    Task deferredLanguageUninstall(List<Locale> languages);
}
