package play.war.backoffice.net.requests;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers the events sent by this process in order: 1, 2, 3 …
 */
public class OrderId {
    private static final AtomicInteger order = new AtomicInteger();

    public static int nextOrder() {
        return order.incrementAndGet();
    }
}
