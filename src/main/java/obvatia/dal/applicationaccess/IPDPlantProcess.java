package obvatia.dal.applicationaccess;

import java.io.BufferedWriter;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for plant processes (PLANTPROCESS) and the database routines that some processes run.
 */
public interface IPDPlantProcess extends IPersistenceDelegate<PlantProcess> {

	/** The active plant processes of an application-server cluster, with their process and plant. */
	ArrayList<PlantProcess> getPlantProcessesForCluster(long appServerClusterID) throws ServerArchipelException;

	/** The plant process of the plant for the process code, null when none. */
	PlantProcess getPlantProcessForProcessCode(long plantID, String processCode) throws ServerArchipelException;

	/** Sets the status of every running (1) process to failed (3); returns the count. */
	int markRunningProcessesFailed() throws ServerArchipelException;

	/** Runs the revenue-growth business-intelligence routine (BI_REVENUEGROWTH). */
	void runRevenueGrowthProcess(PlantProcess plantProcess) throws ServerArchipelException;

	/** Runs the HTS collect routine for the plant; returns its result code, 0 when OK. */
	int runCollectProcess(PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * Writes the financial stock transactions of the plant not yet exported to the HTS file;
	 * returns their ids.
	 */
	ArrayList<Long> exportHTSFinancial(ScheduledProcessLogFile log, BufferedWriter file, long plantID) throws ServerArchipelException;

	/** Marks the exported financial stock transactions with the export time. */
	void updateTimestampForHTSFinancial(ArrayList<Long> lineIDs) throws ServerArchipelException;
}
