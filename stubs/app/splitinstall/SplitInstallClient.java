/* Stand-in for the split-install library's client: its state listeners, and requested locales as language names. */
package app.splitinstall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplitInstallClient {
    public final StateListenerRegistry stateListeners = new StateListenerRegistry();

    public static ArrayList<String> languageTags(List<Locale> locales) {
        ArrayList<String> tags = new ArrayList<>();
        for (Locale locale : locales) tags.add(LocaleFormatter.formatLocale(locale));
        return tags;
    }
}
