package ad.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * cancels the task if it is not done in time, and shuts its executor down
 */
public class ShutdownTask implements Runnable {
    public final Future<?> future;
    public final ExecutorService executor;

    public ShutdownTask(Future<?> future, ExecutorService executor) {
        this.future = future;
        this.executor = executor;
    }

    @Override
    public void run() {
        future.cancel(true);
        executor.shutdown();
    }
}
