/*
 * Persistence contract for UhfReaderConfiguration. It adds a lookup of the reader configuration
 * attached to a workstation.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUhfReaderConfiguration extends IPersistenceDelegate<UhfReaderConfiguration> {

	// e.g. return pdUhfReaderConfiguration.getUhfReaderConfigForWorkstation(workstationID);
	UhfReaderConfiguration getUhfReaderConfigForWorkstation(long workstationID) throws ServerArchipelException;

}
