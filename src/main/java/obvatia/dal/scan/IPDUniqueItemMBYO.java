/*
 * Declares the storage contract for UniqueItemMBYO objects on top of
 * IPersistenceDelegate<UniqueItemMBYO>. It adds an invoicing query and several updates or deletes
 * keyed by wearer inventory, replacement work order or unique item. Each method reports failure as
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemMBYO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Map;

public  interface IPDUniqueItemMBYO
   extends IPersistenceDelegate<UniqueItemMBYO>	
{
	/**
	 * Groups the results per WearerInventory, each key mapping to its list of UniqueItemMBYO
	 * lines.
	 */
	public Map<WearerInventory,ArrayList<UniqueItemMBYO>> getLinesToInvoice(long plantID, Date toDate) throws ServerArchipelException;
	public void updateMBYOInvoiceLine(ArrayList<UniqueItemMBYO> items) throws ServerArchipelException;
	public void deleteAllMBYOforWinv(long wearerInventoryID,Date defaultStartDate) throws ServerArchipelException;
	public void updateAllMBYOforWinv(long wearerInventoryID,Date endDate,Date defaultStartDate,boolean deleteAllActiveLines) throws ServerArchipelException;
	/**
	 * The updateStartDate and updateEndDate switches choose which of the two passed dates take
	 * effect.
	 */
	public void updateMBYO(long wearerInventoryID,Date endDate,Date defaultStartDate,boolean updateStartDate,boolean updateEndDate) throws ServerArchipelException;
	public void deleteAllMBYOforReplacementWorkOrder(long replacementWorkOrderID) throws ServerArchipelException;
    public void updateReasonCode(long resasonCodeID,long uniqueItemID) throws ServerArchipelException;
    
}
