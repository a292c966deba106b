package app.oblanex;

import app.work.ExtractionTask;

/* Stand-in for the asset-pack library's slice extraction task. */
public class SliceTask extends ExtractionTask {
    public SliceTask(int sessionId, String packName) {
        super(sessionId, packName);
    }
}
