/* Stand-in for the split-install library's request: the modules and languages asked for. */
package app.splitinstall;

import java.util.List;
import java.util.Locale;

public class SplitInstallRequest {
    public final List<String> moduleNames;
    public final List<Locale> languages;

    public SplitInstallRequest(List<String> moduleNames, List<Locale> languages) {
        this.moduleNames = moduleNames;
        this.languages = languages;
    }
}
