package app.oblanex;

import app.work.ExtractionTask;

/* Stand-in for the asset-pack library's chunk extraction task. */
public class ChunkTask extends ExtractionTask {
    public ChunkTask(int sessionId, String packName) {
        super(sessionId, packName);
    }
}
