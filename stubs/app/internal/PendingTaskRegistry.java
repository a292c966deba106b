/* Stand-in for the libraries' pending-task registry: the sources still waiting, under one lock. */
package app.internal;

import java.util.HashSet;
import java.util.Set;

public class PendingTaskRegistry {
    public final Object lock = new Object();
    public final Set<Object> pendingTasks = new HashSet<>();
}
