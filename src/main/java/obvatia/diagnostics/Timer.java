package obvatia.diagnostics;

/**
 * A daemon thread that stops its Stoppable once the given time (milliseconds) has passed, unless
 * requestStop is called before.
 */
public class Timer extends Thread {

	private final long duration;
	private final Stoppable stoppable;
	private volatile boolean stopRequested;

	public Timer(long duration, Stoppable stoppable) {
		super("DiagnosticsTimer");
		// Daemon, so a pending timer does not keep the JVM from exiting.
		setDaemon(true);
		this.duration = duration;
		this.stoppable = stoppable;
	}

	@Override
	public void run() {
		try {
			// A negative duration counts as zero, because sleep rejects negative values.
			Thread.sleep(Math.max(0, duration));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Checked after the sleep: requestStop interrupts the sleep, and the flag then skips
		// stop().
		if (!stopRequested) {
			stoppable.stop();
		}
	}

	/**
	 * Cancels the timer (the session was stopped otherwise).
	 */
	public void requestStop() {
		stopRequested = true;
		// When stop() itself calls requestStop on this thread, the thread does not interrupt
		// itself.
		if (Thread.currentThread() != this) {
			interrupt();
		}
	}
}
