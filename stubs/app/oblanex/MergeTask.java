package app.oblanex;

import app.work.ExtractionTask;

/* Stand-in for the asset-pack library's merge extraction task: the pack version it commits. */
public class MergeTask extends ExtractionTask {
    public final int versionCode;
    public final long packVersion;

    public MergeTask(int sessionId, String packName, int versionCode, long packVersion) {
        super(sessionId, packName);
        this.versionCode = versionCode;
        this.packVersion = packVersion;
    }
}
