package app.oblanex;

/* Stand-in for the asset-pack library's merge task handler: commits the pack version through TaskRunnable. */
public class MergeTaskHandler implements ExtractionHandler<MergeTask> {
    public final PackStorage storage;

    public MergeTaskHandler(PackStorage storage) {
        this.storage = storage;
    }

    @Override
    public void handle(MergeTask task) {
        new TaskRunnable(this, task).run();
    }
}
