package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the processes that the load balancer watches for failover (FAILOVERPROCESS, keyed by plant process).
 */
public interface IPDFailOverProcess extends IPersistenceDelegate<FailOverProcess> {

	/** Removes the failover rows of the processes run by the application server. */
	void removeAllForApplicationServer(long applicationServerID) throws ServerArchipelException;
}
