/*
 * Persistence contract for OrLabelsPerWorkstation. It declares two bulk operations keyed by
 * workstation, product, size definition and finishing method: one deletes matching entries, the
 * other updates their label quantity.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDOrLabelsPerWorkstation extends IPersistenceDelegate<OrLabelsPerWorkstation> {

	// e.g. pdOrLabelPerWorkstation.deleteForPrintLabels(workstation, productID, sizeDefinition, fmID);
	void deleteForPrintLabels(long workstationID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	// e.g. pdOrLabelPerWorkstation.updateForPrintLabels(quantity, workstation, productID, sizeDefinition, fmID);
	void updateForPrintLabels(int quantity, long workstationID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

}
