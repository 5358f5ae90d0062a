package obvatia.loadbalancer;

/**
 * A plant process as the load balancer schedules it (implemented by PlantProcess).
 */
public interface IPlantProcess {

	/**
	 * The process id, which PlantProcessStatus.toString prints.
	 */
	long getID();
}
