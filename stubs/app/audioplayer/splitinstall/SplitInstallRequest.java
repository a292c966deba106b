/* Stand-in for the split-install library's request under the name the app uses; app.splitinstall.SplitInstallRequest is its body. */
package app.audioplayer.splitinstall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplitInstallRequest extends app.splitinstall.SplitInstallRequest {
    public SplitInstallRequest(Builder builder) {
        super(new ArrayList<String>(), builder.languages);
    }

    public static class Builder {
        public final List<Locale> languages = new ArrayList<>();
    }
}
