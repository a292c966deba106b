package com.google.android.play.core.splitinstall;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the split-install library's session state: one session's id, status, error code, progress, modules and languages, also read from a bundle. */
public class SplitInstallSessionState {
    public final int sessionId;
    public final int status;
    public final int errorCode;
    public final long bytesDownloaded;
    public final long totalBytesToDownload;
    public final List<String> moduleNames;
    public final List<String> languages;

    public SplitInstallSessionState(int sessionId, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, List<String> moduleNames, List<String> languages) {
        this.sessionId = sessionId;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.moduleNames = moduleNames;
        this.languages = languages;
    }

    public static SplitInstallSessionState fromBundle(Bundle bundle) {
        ArrayList<String> modules = bundle.getStringArrayList("module_names");
        ArrayList<String> languages = bundle.getStringArrayList("languages");
        return new SplitInstallSessionState(bundle.getInt("session_id"), bundle.getInt("status"), bundle.getInt("error_code"), bundle.getLong("bytes_downloaded"), bundle.getLong("total_bytes_to_download"), modules == null ? new ArrayList<>() : modules, languages == null ? new ArrayList<>() : languages);
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public long getTotalBytesToDownload() {
        return totalBytesToDownload;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    public List<String> getModuleNames() {
        return moduleNames;
    }
}
