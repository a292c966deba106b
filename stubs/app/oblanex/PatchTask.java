package app.oblanex;

import app.work.ExtractionTask;

/* Stand-in for the asset-pack library's patch extraction task. */
public class PatchTask extends ExtractionTask {
    public PatchTask(int sessionId, String packName) {
        super(sessionId, packName);
    }
}
