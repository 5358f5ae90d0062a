/*
 * Persistence contract for WorkstationUHFReader. It adds a load of all reader links that belong to
 * one workstation.
 */
package obvatia.dal.uhf;

import java.util.List;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWorkstationUHFReader extends IPersistenceDelegate<WorkstationUHFReader> {

	// e.g. List<WorkstationUHFReader> readers = pdWorkstationUHFReader.loadAll(w.getID());
	List<WorkstationUHFReader> loadAll(long workstationID) throws ServerArchipelException;

}
