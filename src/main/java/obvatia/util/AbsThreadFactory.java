package obvatia.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names the threads of the server after their task ("TaskUpdateServerCache-1",
 * ...) so that thread dumps and logs tell them apart; optionally daemon threads.
 */
public class AbsThreadFactory implements ThreadFactory {

    /**
     * Shared by all factories, so each factory gets its own number F in its thread names.
     */
    private static final AtomicInteger FACTORY_NUMBER = new AtomicInteger(1);

    private final String name;
    private final boolean daemon;
    private final int factoryNumber;
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public AbsThreadFactory(String name) {
        this(name, false);
    }

    public AbsThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
        this.factoryNumber = FACTORY_NUMBER.getAndIncrement();
    }

    /** The name prefix of the next thread: "pool-F-thread-N". */
    public String getNextThreadNamePrefix() {
        // Reads the counter without advancing it; newThread advances it after building the name.
        return "pool-" + factoryNumber + "-thread-" + threadNumber.get();
    }

    @Override
    public Thread newThread(Runnable r) {
        // For example, the second thread of the third factory, named "Cache", is called
        // "pool-3-thread-2 Cache".
        String threadName = getNextThreadNamePrefix() + " " + name;
        threadNumber.incrementAndGet();
        Thread t = new Thread(r, threadName);
        t.setDaemon(daemon);
        // A new thread inherits the priority of the thread that creates it; this resets it to
        // normal.
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
