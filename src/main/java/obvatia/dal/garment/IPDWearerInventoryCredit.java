/*
 * Persistence contract for WearerInventoryCredit entities with one customer-wide lookup of credits
 * not yet credited, returned as a raw ArrayList.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWearerInventoryCredit extends IPersistenceDelegate<WearerInventoryCredit> {

	ArrayList getNotCreditedWearerInventoryCredits(long customerID) throws ServerArchipelException;
}
