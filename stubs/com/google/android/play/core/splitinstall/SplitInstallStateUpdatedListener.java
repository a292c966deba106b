package com.google.android.play.core.splitinstall;

/* Stand-in for the split-install library's state listener. */
public interface SplitInstallStateUpdatedListener {
    void onStateUpdate(Object state);
}
