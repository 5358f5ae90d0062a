package obvatia.dal.ors;

import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDOrLabelsPerWorkstation extends IPersistenceDelegate<OrLabelsPerWorkstation> {

	// e.g. pdOrLabelPerWorkstation.deleteForPrintLabels(workstation, productID, sizeDefinition, fmID);
	void deleteForPrintLabels(long arg0, long arg1, long arg2, long arg3) throws ServerArchipelException;

	// e.g. pdOrLabelPerWorkstation.updateForPrintLabels(quantity, workstation, productID, sizeDefinition, fmID);
	void updateForPrintLabels(int arg0, long arg1, long arg2, long arg3, long arg4) throws ServerArchipelException;

}
