/*
 * Lists the contract operations the client asks the server for: two compliancy checks that return
 * a String, two compliancy updates, applying a compliancy template to a contract, two methods that
 * take standard delivery lines with a QMG limit and return a long, a query for standard delivery
 * lines, and a call for selected purchase order headers. Every method declares
 * ServerArchipelException, so callers handle one checked exception type.
 */
package obvatia.bl.contract;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Remote interface of the contract manager: contract compliancy, QMG limits and the import of
 * contract purchase orders, as the client starts them.
 */
public interface IContractMgr {

	String checkContractCompliancyEmblemTemplate(long contractID, long customerID) throws ServerArchipelException;

	String checkContractCompliancyWearerFunction(long contractID, long customerID) throws ServerArchipelException;

	void updateCompliancyEntityEmblemTemplate(long contractID, long customerID) throws ServerArchipelException;

	/**
	 * Unlike its emblem-template counterpart, it also receives the ContractCustomer object
	 * alongside the two IDs.
	 */
	void updateCompliancyWearerFunction(long contractID, long customerID, ContractCustomer contractCustomer) throws ServerArchipelException;

	List<ContractCompliancy> applyCompliancyTemplateToContract(long contractID, long compliancyTemplateID) throws ServerArchipelException;

	long createUpdateQMGLimitAndSetCustomerMaxStandardDeliveryAmount(List<StandardDeliveryLine> sdlList, ContractProductQMGLimit contractProductQMGLimit)
			throws ServerArchipelException;

	long createUpdateQMGLimitAndSetCustomerMaxFixedRentalQty(List<StandardDeliveryLine> sdlList, ContractProductQMGLimit contractProductQMGLimit)
			throws ServerArchipelException;

	List<StandardDeliveryLine> getAllStandardDeliveryLinesForContractProductAndTab(long contractProductID, int tabNo, long qmgID) throws ServerArchipelException;

	void callImportContractPOForSelectedRows(List<DTOEDI_I_ContractPOHeader> selectedRows) throws ServerArchipelException;
}
