package app.work;

/* Stand-in for the asset-pack library's extraction task: its session and pack. */
public class ExtractionTask {
    public final int sessionId;
    public final Object packName;

    public ExtractionTask(int sessionId, Object packName) {
        this.sessionId = sessionId;
        this.packName = packName;
    }
}
