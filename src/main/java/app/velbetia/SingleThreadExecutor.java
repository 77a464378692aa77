/*
 * Runs submitted tasks one at a time on a single worker thread shared by the whole process.
 */
package app.velbetia;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class SingleThreadExecutor implements TaskSubmitter {
    private static volatile SingleThreadExecutor instance;
    private final ExecutorService executor;

    private SingleThreadExecutor(final ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * synchronized makes concurrent first calls create only one executor.
     */
    public static synchronized SingleThreadExecutor getInstance() {
        if (instance == null) {
            // A fixed pool of one thread runs queued tasks in submission order.
            instance = new SingleThreadExecutor(Executors.newFixedThreadPool(1));
        }

        return instance;
    }

    @Override
    public <T> Future<T> submit(final Callable<T> task) {
        // A task's exception is not thrown here; it surfaces from Future.get as an
        // ExecutionException.
        return executor.submit(task);
    }
}
