package lorrero.api2.utils;

import lorrero.core.LorreRo;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread that runs its jobs in order. A job that throws is logged and the queue goes
 * on; the worker ends when idle, so pending jobs finish before the program exits.
 */
public class BQThreadedIO
{
    public static final BQThreadedIO INSTANCE = new BQThreadedIO("LorreRo IO");
    public static final BQThreadedIO DISK_IO = new BQThreadedIO("LorreRo disk IO");

    private final ThreadPoolExecutor worker;

    private BQThreadedIO(String name)
    {
        worker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), job -> new Thread(job, name));
    }

    /** The returned future completes once this job and every job queued before it have run. */
    public Future<?> enqueue(Runnable job)
    {
        return worker.submit(() -> {
            try
            {
                job.run();
            } catch(RuntimeException e)
            {
                LorreRo.logger.error("Queued job failed", e);
            }
        });
    }
}
