package net.calnero.paytm.common.cache;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * --------------------------------------------------------
 * Purpose : Keep track of decreasing order for requests
 * Plan : Use a global decreasing request counter for the above
 */
public class RequestCounter {

    private static RequestCounter instance = new RequestCounter();
    private AtomicInteger counter;

    private RequestCounter() {
        counter = new AtomicInteger(Integer.MAX_VALUE);
    }

    public int decrement() {
        return counter.decrementAndGet();
    }

    public static RequestCounter getInstance() {
        return instance;
    }
}
