/*
 * Persistence contract for UniqueORPackSterile. It adds an existence check by unique item ID and a
 * listing for one sterilization run.
 */
package obvatia.dal.ors;

import java.util.ArrayList;
import obvatia.bl.ors.UniqueORPackSterile;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUniqueORPackSterile extends IPersistenceDelegate<UniqueORPackSterile> {

	// e.g. if (pdUniqueORPackSterile.existUniqueORPackSterileForUniqueItem(ui.getID())) {
	boolean existUniqueORPackSterileForUniqueItem(long uniqueItemID) throws ServerArchipelException;

	// e.g. ArrayList uniqueItems = pdUniqueORPackSterile.getUniqueORPackSterileForSterilizationRun(sterilizationRunID);
	ArrayList getUniqueORPackSterileForSterilizationRun(long sterilizationRunID) throws ServerArchipelException;

}
