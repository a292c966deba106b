package app.oblanex;

/* Stand-in for the asset-pack library's update task handler: commits the pack version through TaskRunnable. */
public class UpdateTaskHandler implements ExtractionHandler<UpdateTask> {
    public final PackStorage storage;

    public UpdateTaskHandler(PackStorage storage) {
        this.storage = storage;
    }

    @Override
    public void handle(UpdateTask task) {
        new TaskRunnable(this, task).run();
    }
}
