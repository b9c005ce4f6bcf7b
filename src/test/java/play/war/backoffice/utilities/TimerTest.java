/*
 * Checks that Timer counts whole seconds after start and stops once destroyed, also after start
 * was called twice.
 */
package play.war.backoffice.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest {
    @Test
    public void countsWholeSecondsUntilDestroyed() throws InterruptedException {
        Timer timer = new Timer();
        timer.start();
        assertEquals(0, timer.getTime());
        long deadline = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the first second to be counted.
        while (timer.getTime() < 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        timer.destroy();
        // Gives the timer time to stop before the value is taken.
        Thread.sleep(100);
        int time = timer.getTime();
        assertTrue("time = " + time, time >= 1);
        // More than a second later, the count must not have moved.
        Thread.sleep(1200);
        assertEquals(time, timer.getTime());
    }

    @Test
    public void destroyStopsCountAfterSecondStart() throws InterruptedException {
        Timer timer = new Timer();
        timer.start();
        // Starting twice must not leave a count running past destroy.
        timer.start();
        timer.destroy();
        Thread.sleep(100);
        int time = timer.getTime();
        Thread.sleep(1200);
        assertEquals(time, timer.getTime());
    }
}
