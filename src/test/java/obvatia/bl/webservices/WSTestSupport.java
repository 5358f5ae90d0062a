package obvatia.bl.webservices;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

/**
 * Runs test work in a session of plant 1 of the in-process server and in one transaction, as a mobile/REST
 * call runs.
 */
public final class WSTestSupport {

	private WSTestSupport() {
	}

	public interface Work<T> {
		T run() throws Exception;
	}

	public static <T> T inPlantSession(Work<T> work) throws Exception {
		ServerTestSupport.start();
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		try {
			return ServerTestSupport.bean(WSTestTransaction.class).inTransaction(work);
		} finally {
			AppServer.endNestedSession();
		}
	}
}
