package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for queued labels of residential items (PRINTQUEUERESIDENTIALITEM).
 */
public interface IPDPrintQueueResidentialItem extends IPersistenceDelegate<PrintQueueResidentialItem> {

	/** Marks the queued label printed. */
	void setPrintQueueToProcessed(long printQueueID) throws ServerArchipelException;

	/** Removes the labels of the item that no invoice line refers to. */
	void deletePrintQueueResidentialItemWithNoDocument(long uniqueResidentialItemID) throws ServerArchipelException;
}
