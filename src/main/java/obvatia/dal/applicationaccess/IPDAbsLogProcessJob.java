package obvatia.dal.applicationaccess;

import java.sql.Date;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for process-log jobs (ABSLOGPROCESSJOB), one per logged run.
 */
public interface IPDAbsLogProcessJob extends IPersistenceDelegate<AbsLogProcessJob> {

	/**
	 * Deletes, in one batch, jobs (with their parts and lines) that ended before the date; returns
	 * the number of rows deleted, 0 when nothing is left.
	 */
	int deleteAbsProcessLog(Date cleanUpDate, PlantProcess plantProcess) throws ServerArchipelException;

	/** Sets the end time of the job to now. */
	void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) throws ServerArchipelException;
}
