/* Stand-in for the asset-pack library's extraction task queue. */
package app.oblanex;

import app.work.ExtractionTask;

import java.util.ArrayDeque;

public class ExtractionTaskQueue {
    public final ArrayDeque<ExtractionTask> queue = new ArrayDeque<>();

    public synchronized ExtractionTask nextTask() {
        return queue.poll();
    }
}
