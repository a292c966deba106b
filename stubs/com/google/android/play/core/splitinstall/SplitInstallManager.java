/* Stand-in for the split-install library's manager; app.testing.FakeSplitInstaller does the work. */
package com.google.android.play.core.splitinstall;

import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface SplitInstallManager {
    Set<String> getInstalledLanguages();

    void registerListener(SplitInstallStateUpdatedListener listener);

    void unregisterListener(SplitInstallStateUpdatedListener listener);

    Task startInstall(SplitInstallRequest request);

    Task cancelInstall(int sessionId);

    Task deferredLanguageUninstall(List<Locale> languages);
}
