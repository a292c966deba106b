/* Stand-in for the split-install library's session state as its internals name it; the body is app.audioplayer.splitinstall.SplitSessionState. */
package app.splitinstall;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SplitSessionState extends app.audioplayer.splitinstall.SplitSessionState {
    public SplitSessionState(int sessionId, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, List<String> moduleNames, List<String> languages) {
        super(sessionId, status, errorCode, bytesDownloaded, totalBytesToDownload, moduleNames, languages);
    }

    public static SplitSessionState fromBundle(Bundle bundle) {
        ArrayList<String> modules = bundle.getStringArrayList("module_names");
        ArrayList<String> languages = bundle.getStringArrayList("languages");
        return new SplitSessionState(bundle.getInt("session_id"), bundle.getInt("status"), bundle.getInt("error_code"), bundle.getLong("bytes_downloaded"), bundle.getLong("total_bytes_to_download"), modules == null ? new ArrayList<>() : modules, languages == null ? new ArrayList<>() : languages);
    }

    public long totalBytesToDownload() {
        return getTotalBytesToDownload();
    }
}
