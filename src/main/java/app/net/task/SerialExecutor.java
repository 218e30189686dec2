package app.net.task;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import app.net.log.Logger;

/**
 * Runs submitted tasks one at a time, in order, on the shared AsyncTask pool; each task starts
 * only after the previous one finishes.
 */
public class SerialExecutor implements Executor {
    public final Queue<Runnable> queue = new LinkedList<Runnable>();
    public final Executor executor;
    public Runnable activeRunnable;

    public SerialExecutor() {
        this.executor = AsyncTask.THREAD_POOL_EXECUTOR;
    }

    public synchronized void execute(final Runnable task) {
        try {
            queue.add(new Runnable() {
                public void run() {
                    try {
                        task.run();
                    } catch (Throwable t) {
                        Logger.error("Could not run this task", t);
                    } finally {
                        // Chaining from finally keeps the queue moving even when a task throws.
                        scheduleNext();
                    }
                }
            });

            // Only kicks off the chain when nothing is running; otherwise the running task's
            // finally picks this one up.
            if (activeRunnable == null)
                scheduleNext();

        } catch (IllegalStateException e) {
            Logger.error("could not add in queue", e);
        } catch (Throwable t) {
            Logger.error("Exception to add in queue", t);
        }
    }

    public final synchronized void scheduleNext() {
        try {
            activeRunnable = queue.poll();

            if (activeRunnable != null)
                executor.execute(activeRunnable);

        } catch (RejectedExecutionException e) {
            Logger.error("add in queue back and try again", e);
            // A rejected task goes back to the tail of the queue and nothing runs, so the next
            // execute starts the chain again.
            if (activeRunnable != null)
                queue.add(activeRunnable);
            activeRunnable = null;

        } catch (Throwable t) {
            Logger.error("Exception to run this task", t);
        }
    }
}
