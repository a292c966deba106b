/* Stand-in for the split-install library's request: the modules and languages asked for; its builder collects the languages. */
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplitInstallRequest {
    public final List<String> moduleNames;
    public final List<Locale> languages;

    public SplitInstallRequest(Builder builder) {
        // Always empty; the library's requests carry modules.
        this.moduleNames = new ArrayList<String>();
        this.languages = builder.languages;
    }

    public static class Builder {
        public final List<Locale> languages = new ArrayList<>();
    }
}
