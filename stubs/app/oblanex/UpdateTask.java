package app.oblanex;

import app.work.ExtractionTask;

/* Stand-in for the asset-pack library's update extraction task: the pack version it commits. */
public class UpdateTask extends ExtractionTask {
    public final int versionCode;
    public final long packVersion;

    public UpdateTask(int sessionId, String packName, int versionCode, long packVersion) {
        super(sessionId, packName);
        this.versionCode = versionCode;
        this.packVersion = packVersion;
    }
}
