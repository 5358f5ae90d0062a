/*
 * A daemon thread registers its identifier once with the callback manager proxy, then loops: it
 * fetches the changes since the last poll, applies them to the frame and sleeps 2 seconds. The
 * loop ends when setKeepAlive(false) is seen, when the server returns null, when the thread is
 * interrupted, or after any other exception, which is logged. A failed registration is only
 * logged, and polling still starts.
 */
package obvatia.callback.server;

import obvatia.callback.ICallbackManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.forms.FrameServer;
import obvatia.forms.MainUI;
import obvatia.forms.PlantProcessUI;
import obvatia.forms.UserUI;

/**
 * Keeps the server console (FrameServer) of MainUI in step with the server: registers a
 * CallbackObjectServer under its identifier, then every 2 seconds applies the changed users, log
 * lines and processes.
 */
public class CallbackThreadFrameServer extends Thread {

	private static final long POLL_MILLIS = 2000;

	private final String identifier;
	private final FrameServer frameServer;
	/**
	 * volatile so a setKeepAlive(false) from another thread is seen at the loop's next check; a
	 * poll already under way still finishes its apply and sleep.
	 */
	private volatile boolean keepAlive = true;

	public CallbackThreadFrameServer(String identifier, FrameServer frameServer) {
		super("CallbackThreadFrameServer " + identifier);
		this.identifier = identifier;
		this.frameServer = frameServer;
		// As a daemon, this thread does not keep the JVM running once the other threads finish.
		setDaemon(true);
	}

	@Override
	public void run() {
		ICallbackManager callbackManager = MainUI.getCallbackManagerProxy();
		try {
			callbackManager.addCallbackObjectServer(identifier);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Callback registration failed");
		}
		while (keepAlive) {
			try {
				ICallbackObjectServerElements elements = callbackManager.getCallbackObjectServerUpdate(identifier);
				if (elements == null) {
					// the server did not answer (or refused the call): stop following it
					ExceptionHandlerServer.addToLogOnly("Server console updates stopped for " + identifier, ExceptionHandlerServer.LOG_WARNING);
					return;
				}
				apply(elements);
				sleep(POLL_MILLIS);
			} catch (InterruptedException ex) {
				// Restores the interrupt flag that sleep cleared, before leaving.
				Thread.currentThread().interrupt();
				return;
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				keepAlive = false;
			}
		}
	}

	private void apply(ICallbackObjectServerElements elements) {
		if (elements.getLogs() != null) {
			for (String line : elements.getLogs()) {
				frameServer.addMessage(line);
			}
		}
		if (elements.getUsers() != null) {
			// Each user entry is cast to User. Removed takes priority over updated, and an entry
			// with neither flag is added as new.
			for (Object o : elements.getUsers()) {
				User user = (User) o;
				UserUI u = user.getUser();
				if (user.isRemoved()) {
					frameServer.removeUser(u.getSessionID());
				} else if (user.isUpdated()) {
					frameServer.updateUser(u.getSessionID(), u.getWorkstation());
				} else {
					frameServer.addUser(u.getUserName(), u.getSessionID(), u.isSingleTask(), u.getWorkstation());
				}
			}
		}
		if (elements.getProcesses() != null) {
			for (PlantProcessSrv pps : elements.getProcesses()) {
				PlantProcessUI p = pps.getPlantProcess();
				if (pps.isRemoved()) {
					frameServer.removePlantProcess(p.getExecutionId());
				} else if (pps.isUpdated()) {
					frameServer.updatePlantProcess(p.getExecutionId(), p.getEndTimestamp(), p.getStatus());
				} else {
					frameServer.addPlantProcess(p.getExecutionId(), p.getPlant(), p.getDescription(), p.getStartTimestamp(),
							p.getEndTimestamp(), p.getStatus());
				}
			}
		}
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}
}
