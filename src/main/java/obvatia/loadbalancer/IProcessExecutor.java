package obvatia.loadbalancer;

import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Runs one plant process on this server.
 */
public interface IProcessExecutor extends Runnable {

	PlantProcessStatus getPlantProcessStatus();

	PlantProcess getPlantProcess();

	void setRescheduleProcess(boolean rescheduleProcess);

	/**
	 * Stops the process this executor runs.
	 */
	void kill();
}
