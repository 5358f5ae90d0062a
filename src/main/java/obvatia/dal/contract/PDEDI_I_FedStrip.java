package obvatia.dal.contract;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The import of the USPS FedStrip purchase orders that the EDI interface puts in the EDI_I tables: a
 * database procedure of the contract-PO import package, which answers the number of rows it could not
 * import.
 */
@Repository
@Scope("prototype")
public class PDEDI_I_FedStrip implements IPDEDI_I_FedStrip {

	@Override
	public int callImportFedStripPOProcedure(PlantProcess plantProcess, long sysID) throws ServerArchipelException {
		// The shared helper gives the same -1 on error and closes the statement the same way.
		return PDEDI_I_ContractPO.callImportFunction("{? = call pack_imp_pocontract.imp_fedstrippo(?, ?)}", plantProcess.getID(), sysID);
	}
}
