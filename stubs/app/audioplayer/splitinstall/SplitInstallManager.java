/* Stand-in for the split-install library's manager, under the name the app uses; app.testing.FakeSplitInstaller does the work. */
package app.audioplayer.splitinstall;

import app.audioplayer.tasks.InstallTask;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface SplitInstallManager {
    Set<String> getInstalledLanguages();

    void registerListener(SplitStateUpdateListener listener);

    void unregisterListener(SplitStateUpdateListener listener);

    InstallTask startInstall(SplitInstallRequest request);

    InstallTask cancelInstall(int sessionId);

    InstallTask deferredLanguageUninstall(List<Locale> languages);
}
