package obvatia.dal.contract;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.CallableStatement;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The import of the contract purchase orders that the USPS EDI interface puts in the EDI_I tables:
 * database procedures of the contract-PO import package (as pack_imp_pocontract), which answer the
 * number of rows they could not import.
 */
@Repository
@Scope("prototype")
public class PDEDI_I_ContractPO implements IPDEDI_I_ContractPO {

	/** Imports every contract-PO header waiting in the EDI_I tables, for the plant process (scheduled run). */
	@Override
	public int callImportContractPOProcedure(PlantProcess plantProcess, long sysID) throws ServerArchipelException {
		// plantProcess must not be null.
		return callImportFunction("{? = call pack_imp_pocontract.imp_contractpo(?, ?)}", plantProcess.getID(), sysID);
	}

	/** Imports the contract-PO headers the client selected, one call each; plantProcessID -1 outside a plant process. */
	@Override
	public void callImportContractPOForSelectedRows(List<DTOEDI_I_ContractPOHeader> selectedRows, int plantProcessID, long sysID) throws ServerArchipelException {
		for (DTOEDI_I_ContractPOHeader row : selectedRows) {
			// The count each call answers is not kept.
			callImportFunction("{? = call pack_imp_pocontract.imp_contractpo_row(?, ?, ?)}", row.getId(), plantProcessID, sysID);
		}
	}

	/** Calls an import function of the database with the given arguments; answers its result (rows in error). */
	static int callImportFunction(String call, long... args) throws ServerArchipelException {
		CallableStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareCall(call);
			// Index 1 is the function result, so the arguments are bound from index 2.
			stmt.registerOutParameter(1, java.sql.Types.INTEGER);
			for (int i = 0; i < args.length; i++) {
				stmt.setLong(i + 2, args[i]);
			}
			stmt.execute();
			return stmt.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// -1 is answered only when handle returns instead of throwing.
			return -1;
		} finally {
			// Only the statement is closed; the connection is the Transaction's.
			DbUtils.close(stmt);
		}
	}
}
