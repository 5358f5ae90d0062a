package obvatia.callback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.util.ProxyCallbackProgressListener;

import org.junit.jupiter.api.Test;

/**
 * The progress of a long job as a polling client sees it through the CallbackManager, over
 * RemoteBridge with its session: the job's progress listener makes its callback object known to the
 * manager; the client reads the messages from the index it has read so far, cancels the job and is
 * told of a reconnect.
 */
class CallbackObjectTest {

	@Test
	void clientPollsNewMessagesCancelsAndIsToldOfReconnect() throws Exception {
		ICallbackManager manager = ServerTestSupport.remote(ICallbackManager.class);
		// A fresh identifier, so the manager holds no earlier job under it.
		CallbackObject job = new CallbackObject("job-" + System.nanoTime());
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(job);
		progress.startProcess();
		progress.setMessage("one");
		progress.setMessage("two");

		// The second argument is how many messages the client has read; 0 returns all of them.
		CallbackObjectUpdate first = manager.getCallbackObjectUpdate(job.getIdentifier(), 0, false);
		assertTrue(first.isProcessStarted());
		assertEquals(List.of("one", "two"), first.getMessages(0));

		progress.setMessage("three");
		// With 2 read, only "three" comes back, and getMessages is read from the same index.
		CallbackObjectUpdate second = manager.getCallbackObjectUpdate(job.getIdentifier(), 2, false);
		assertEquals(List.of("three"), second.getMessages(2));

		manager.cancelCallbackObject(job.getIdentifier());
		// Cancelling through the manager reaches the job's own listener.
		assertTrue(progress.isProcessCancelled());

		job.setReconnected(true);
		// The reconnect type is reported only when the client asks for it (true); the same poll
		// with false gives type 0.
		CallbackObjectUpdate reconnect = manager.getCallbackObjectUpdate(job.getIdentifier(), 3, true);
		assertEquals(CallbackObjectUpdate.TYPE_RECONNECTED, reconnect.getType());
		assertEquals(0, manager.getCallbackObjectUpdate(job.getIdentifier(), 3, false).getType());

		manager.removeCallbackObject(job.getIdentifier());
		// After removal the manager answers null, not an empty update.
		assertNull(manager.getCallbackObjectUpdate(job.getIdentifier(), 0, false));
	}
}
