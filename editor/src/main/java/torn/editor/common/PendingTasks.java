package torn.editor.common;

import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Runs tasks later on the event thread. A task that is already waiting is not queued again, so
 * a burst of requests for the same task runs it once.
 */
public final class PendingTasks {
    /**
     * Duplicates are found with the task's equals, so callers must pass the same instance each
     * time.
     */
    private static final Set<Runnable> pending = new HashSet<Runnable>();

    private PendingTasks() {
    }

    public static void invokeLater(final Runnable task) {
        synchronized (pending) {
            if (!pending.add(task)) {
                return;
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (pending) {
                    // Removed before running, so a request made while the task runs queues it
                    // again.
                    pending.remove(task);
                }
                task.run();
            }
        });
    }
}
