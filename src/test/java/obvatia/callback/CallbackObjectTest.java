package obvatia.callback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The progress of a long job as a polling client sees it through the CallbackManager (job SV8):
 * messages from the index it has read so far, cancel, and the reconnect notice.
 */
class CallbackObjectTest {

	@Test
	void clientPollsNewMessagesCancelsAndIsToldOfReconnect() {
		CallbackManager manager = CallbackManager.getInstance();
		CallbackObject job = new CallbackObject("job-" + System.nanoTime());
		manager.addCallbackObject(job);
		job.startProcess();
		job.setMessage("one");
		job.setMessage("two");

		CallbackObjectUpdate first = manager.getCallbackObjectUpdate(job.getIdentifier(), 0, false);
		assertTrue(first.isProcessStarted());
		assertEquals(List.of("one", "two"), first.getMessages(0));

		job.setMessage("three");
		CallbackObjectUpdate second = manager.getCallbackObjectUpdate(job.getIdentifier(), 2, false);
		assertEquals(List.of("three"), second.getMessages(2));

		manager.cancelCallbackObject(job.getIdentifier());
		assertTrue(job.isProcessCancelled());

		job.setReconnected(true);
		CallbackObjectUpdate reconnect = manager.getCallbackObjectUpdate(job.getIdentifier(), 3, true);
		assertEquals(CallbackObjectUpdate.TYPE_RECONNECTED, reconnect.getType());
		assertEquals(0, manager.getCallbackObjectUpdate(job.getIdentifier(), 3, false).getType());

		manager.removeCallbackObject(job.getIdentifier());
		assertNull(manager.getCallbackObjectUpdate(job.getIdentifier(), 0, false));
	}
}
