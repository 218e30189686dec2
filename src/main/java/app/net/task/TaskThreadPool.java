package app.net.task;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import app.net.log.Logger;

/**
 * Same serial queue as SerialExecutor, but backed by its own fixed pool; the serial wrapper still
 * allows only one task to run at a time.
 */
public class TaskThreadPool implements Executor {
    /**
     * Example: 4 cores give 4*2+1 = 9 threads.
     */
    public static final int poolSize = (Runtime.getRuntime().availableProcessors() * 2) + 1;

    public final Queue<Runnable> queue = new LinkedList<Runnable>();
    public final Executor executor;
    public Runnable activeRunnable;

    /**
     * Created eagerly when the class loads; getInstance only returns it.
     */
    public static TaskThreadPool INSTANCE = new TaskThreadPool();

    public TaskThreadPool() {
        this.executor = Executors.newFixedThreadPool(poolSize);
    }

    public static synchronized TaskThreadPool getInstance() {
        return INSTANCE;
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
                        // The next queued task is handed over only after this one ends, whether it
                        // completed normally or threw.
                        scheduleNext();
                    }
                }
            });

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
            // A re-queued task goes to the tail of the queue, behind anything already waiting.
            if (activeRunnable != null)
                queue.add(activeRunnable);

        } catch (Throwable t) {
            Logger.error("Exception to run this task", t);
        }
    }
}
