/* Stand-in for the split-install library's local install step: takes the split intents of one session and reports it DOWNLOADED, INSTALLING and INSTALLED. */
package app.testing;

import android.content.Intent;

import java.util.List;

public class InstallRunnable implements Runnable {
    public final FakeSplitInstaller installer;
    public final long totalBytes;
    public final List<String> languages;

    public InstallRunnable(FakeSplitInstaller installer, long totalBytes, List<Intent> intents, List<String> moduleNames, List<String> languages) {
        this.installer = installer;
        this.totalBytes = totalBytes;
        this.languages = languages;
    }

    @Override
    public void run() {
        installer.update(3, totalBytes, languages);
        installer.update(4, totalBytes, languages);
        installer.update(5, totalBytes, languages);
    }
}
