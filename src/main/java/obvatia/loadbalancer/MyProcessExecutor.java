package obvatia.loadbalancer;

/**
 * The thread that runs one ProcessExecutor; kill() stops the process it runs.
 */
public class MyProcessExecutor extends Thread {

	private final ProcessExecutor processExecutor;

	public MyProcessExecutor(ProcessExecutor processExecutor, String name) {
		// The executor is both the thread's task and the object kept for kill and
		// getProcessExecutor.
		super(processExecutor, name);
		this.processExecutor = processExecutor;
	}

	public ProcessExecutor getProcessExecutor() {
		return processExecutor;
	}

	public void kill() {
		processExecutor.kill();
	}
}
