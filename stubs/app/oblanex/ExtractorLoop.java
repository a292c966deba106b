/* Stand-in for the asset-pack library's extractor loop: its task queue, its handlers, and the flag that keeps it to one thread. */
package app.oblanex;

import app.internal.Logger;
import app.splitinstall.ValueSupplier;

import java.util.concurrent.atomic.AtomicBoolean;

public class ExtractorLoop {
    public static final Logger logger = new Logger("ExtractorLooper");
    public final AtomicBoolean looping = new AtomicBoolean();
    public final ExtractionTaskQueue taskSource;
    public final ValueSupplier<SessionStore> sessionStateProvider;
    public ExtractionHandler<ChunkTask> chunkHandler;
    public ExtractionHandler<SliceTask> sliceHandler;
    public ExtractionHandler<PatchTask> patchHandler;
    public ExtractionHandler<MergeTask> mergeHandler;
    public ExtractionHandler<VerifyTask> verifyHandler;
    public ExtractionHandler<UpdateTask> updateHandler;

    public ExtractorLoop(ExtractionTaskQueue taskSource, ValueSupplier<SessionStore> sessionStateProvider) {
        this.taskSource = taskSource;
        this.sessionStateProvider = sessionStateProvider;
    }

    public void reportFailure(int sessionId, Exception e) {
        logger.error("Session %d failed: %s", sessionId, e);
    }
}
