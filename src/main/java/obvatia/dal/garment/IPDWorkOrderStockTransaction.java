/*
 * Declares the persistence contract for WorkOrderStockTransaction, adding to IPersistenceDelegate
 * one boolean check keyed by a transaction header id and an item id.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderStockTransaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWorkOrderStockTransaction extends obvatia.dal.IPersistenceDelegate<WorkOrderStockTransaction>{

	public boolean isUniqueItemScannedOnStockTransaction(long mocaTransactionHeaderId, long itemId) throws ServerArchipelException;
	
}
