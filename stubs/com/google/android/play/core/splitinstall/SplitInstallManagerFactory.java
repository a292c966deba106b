/* Stand-in for the split-install library's factory: one installer per application. */
package com.google.android.play.core.splitinstall;

import android.content.Context;

import app.testing.FakeSplitInstaller;

public class SplitInstallManagerFactory {
    private static FakeSplitInstaller installer;

    public static synchronized SplitInstallManager create(Context context) {
        Context app = context.getApplicationContext();
        if (installer == null || installer.context != app) installer = new FakeSplitInstaller(app);
        return installer;
    }
}
