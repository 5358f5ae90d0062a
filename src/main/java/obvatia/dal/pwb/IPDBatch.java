/*
 * Batch persistence contract: the IPersistenceDelegate operations typed to Batch, plus a
 * current-batch look-up per business unit and a void update over a raw list of batches.
 */
package obvatia.dal.pwb;

import java.util.ArrayList;
import obvatia.bl.pwb.Batch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBatch extends IPersistenceDelegate<Batch> {

	// e.g. Batch batch = pdBatch.getCurrentBatchForResidentialItemScanning(session.getCurrentBusinessUnit().getID());
	Batch getCurrentBatchForResidentialItemScanning(long businessUnitID) throws ServerArchipelException;

	// e.g. pdBatch.updateDirectInvoiceTimestamp(batches);
	void updateDirectInvoiceTimestamp(ArrayList batches) throws ServerArchipelException;

}
