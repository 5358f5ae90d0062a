package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the run history of plant processes (PLANTPROCESSHISTORY).
 */
public interface IPDPlantProcessHistory extends IPersistenceDelegate<PlantProcessHistory> {

	/** Sets the end time of the history row to now. */
	void updatePlantProcessHistoryEndTimestamp(long plantProcessHistoryID) throws ServerArchipelException;

	/** The history rows of a plant process, newest first. */
	ArrayList<PlantProcessHistory> getHistoryForPlantProcess(long plantProcessID) throws ServerArchipelException;
}
