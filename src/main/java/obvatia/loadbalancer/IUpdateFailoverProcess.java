package obvatia.loadbalancer;

/**
 * Registers the processes running on this server for the failover table.
 */
public interface IUpdateFailoverProcess {

	/**
	 * Registers a process started on this server; removeService undoes it.
	 */
	void addService(IPlantProcess pp);

	void removeService(IPlantProcess pp);

	void stopUpdate();
}
