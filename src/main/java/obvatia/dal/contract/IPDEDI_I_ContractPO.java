/*
 * Declares the calls that start a contract purchase order import, either for rows the caller
 * picked as DTOEDI_I_ContractPOHeader objects or for a PlantProcess. Both take the id of the
 * acting user, and the second returns an int that the example stores as errorNumber.
 */
package obvatia.dal.contract;

import java.util.List;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.exceptions.ServerArchipelException;

public interface IPDEDI_I_ContractPO extends IPersistenceDelegateBasic {

	// e.g. pdEDI_I_ContractPO.callImportContractPOForSelectedRows(selectedRows, -1, AppServer.getCurrentSession().getSysUserProfile().getID());
	void callImportContractPOForSelectedRows(List<DTOEDI_I_ContractPOHeader> selectedRows, int plantProcessID, long sysID) throws ServerArchipelException;

	// e.g. int errorNumber = pdEDI_I_ContractPO.callImportContractPOProcedure(plantprocess, sysID);
	int callImportContractPOProcedure(PlantProcess plantProcess, long sysID) throws ServerArchipelException;

}
