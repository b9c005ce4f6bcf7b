package play.war.backoffice.utilities;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Counts elapsed time in 500 ms steps on a background thread. getTime returns whole seconds, so
 * 2500 ms gives 2.
 */
public class Timer {
    private ScheduledExecutorService scheduler;
    private volatile long time;

    public void start() {
        // Each start stops any earlier run and resets the count to zero. The first step comes
        // after 500 ms.
        destroy();
        time = 0;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                time += 500;
            }
        };
        // With a fixed delay, each step starts 500 ms after the previous one ends, so the count
        // can fall behind real time.
        scheduler.scheduleWithFixedDelay(runnable, 500, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops further steps. The count keeps its last value.
     */
    public void destroy() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    public int getTime() {
        return (int)(time / 1000);
    }

}
