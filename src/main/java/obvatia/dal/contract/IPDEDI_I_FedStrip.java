/*
 * Declares one call that runs the FedStrip purchase order import for a PlantProcess and a user id,
 * returning an int.
 */
package obvatia.dal.contract;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEDI_I_FedStrip extends IPersistenceDelegateBasic {

	// e.g. int errorNumber = pdEDI_I_FedStrip.callImportFedStripPOProcedure(plantprocess, sysID);
	int callImportFedStripPOProcedure(PlantProcess plantProcess, long sysID) throws ServerArchipelException;

}
