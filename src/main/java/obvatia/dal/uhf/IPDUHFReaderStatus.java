/*
 * Persistence contract for UHF reader status records. It adds lookups by reader configuration and
 * an integer status for a production-process buffer to the inherited delegate operations.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUHFReaderStatus extends IPersistenceDelegate<UHFReaderStatus> {

	// e.g. UHFReaderStatus uhfReaderStatus = pdUhfReaderStatus.findUHFReaderStatus(uhfReaderConfigurationId);
	UHFReaderStatus findUHFReaderStatus(long uhfReaderConfigurationID) throws ServerArchipelException;

	// e.g. int readerStatus = this.pdUhfReaderStatus.findUhfReaderStatusForProductionProcessBuffer(ppb.getID());
	int findUhfReaderStatusForProductionProcessBuffer(long productionProcessBufferID) throws ServerArchipelException;

}
