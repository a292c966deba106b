package app.oblanex;

import app.work.ExtractionTask;

/* Stand-in for the asset-pack library's verify extraction task. */
public class VerifyTask extends ExtractionTask {
    public VerifyTask(int sessionId, String packName) {
        super(sessionId, packName);
    }
}
