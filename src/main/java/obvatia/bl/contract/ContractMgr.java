/*
 * Passes each client request on to a job bean taken from Main.getBean and returns that job's
 * result unchanged. It holds no state of its own between calls. The six methods that write are
 * each marked @AbsTransactional(doCommit = true); the two compliancy checks and the delivery-line
 * lookup carry no such mark. Spring builds this service behind a class-based proxy
 * (ScopedProxyMode.TARGET_CLASS), so callers hold the proxy, not the object itself.
 */
package obvatia.bl.contract;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.customer.ProcessSaveContractCompliancyRule;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.AbsTransactional;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Thin transactional facade of the contract jobs: each method makes the prototype bean of
 * the job and calls it with the client's arguments.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class ContractMgr extends GenericManager implements IContractMgr {

	@Override
	public String checkContractCompliancyEmblemTemplate(long contractID, long customerID) throws ServerArchipelException {
		return Main.getBean(ContractCompliancyEmblemTemplateProcessing.class).checkContractCompliancy(contractID, customerID);
	}

	@Override
	public String checkContractCompliancyWearerFunction(long contractID, long customerID) throws ServerArchipelException {
		return Main.getBean(ContractCompliancyWearerFunctionProcessing.class).checkContractCompliancy(contractID, customerID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateCompliancyEntityEmblemTemplate(long contractID, long customerID) throws ServerArchipelException {
		// Passes only the two IDs; the job itself finds whatever it updates.
		Main.getBean(ContractCompliancyEmblemTemplateProcessing.class).updateCompliancyEntityEmblemTemplate(contractID, customerID);
	}

	/**
	 * Unlike the emblem-template update, this one also hands the caller's ContractCustomer through
	 * to the job alongside the two IDs.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateCompliancyWearerFunction(long contractID, long customerID, ContractCustomer contractCustomer) throws ServerArchipelException {
		Main.getBean(ContractCompliancyWearerFunctionProcessing.class).updateCompliancyWearerFunction(contractID, customerID, contractCustomer);
	}

	/**
	 * Returns the list of ContractCompliancy rows that ProcessSaveContractCompliancyRule gives
	 * back for the contract and template.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public List<ContractCompliancy> applyCompliancyTemplateToContract(long contractID, long compliancyTemplateID) throws ServerArchipelException {
		return Main.getBean(ProcessSaveContractCompliancyRule.class).applyCompliancyTemplateToContract(contractID, compliancyTemplateID);
	}

	/**
	 * Both createUpdateQMGLimit methods take the same two arguments and use the same
	 * ContractQMGLimitProcess job; they differ only in which job method runs. Each returns the
	 * long that job gives back.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public long createUpdateQMGLimitAndSetCustomerMaxStandardDeliveryAmount(List<StandardDeliveryLine> sdlList, ContractProductQMGLimit contractProductQMGLimit)
			throws ServerArchipelException {
		return Main.getBean(ContractQMGLimitProcess.class).createUpdateQMGLimitAndSetCustomerMaxStandardDeliveryAmount(sdlList, contractProductQMGLimit);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long createUpdateQMGLimitAndSetCustomerMaxFixedRentalQty(List<StandardDeliveryLine> sdlList, ContractProductQMGLimit contractProductQMGLimit)
			throws ServerArchipelException {
		return Main.getBean(ContractQMGLimitProcess.class).createUpdateQMGLimitAndSetCustomerMaxFixedRentalQty(sdlList, contractProductQMGLimit);
	}

	@Override
	public List<StandardDeliveryLine> getAllStandardDeliveryLinesForContractProductAndTab(long contractProductID, int tabNo, long qmgID) throws ServerArchipelException {
		return Main.getBean(ContractQMGLimitProcess.class).getAllStandardDeliveryLinesForContractProductAndTab(contractProductID, tabNo, qmgID);
	}

	/**
	 * Hands the whole selected list to the import job in one call, so all rows fall under this one
	 * annotated method.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void callImportContractPOForSelectedRows(List<DTOEDI_I_ContractPOHeader> selectedRows) throws ServerArchipelException {
		Main.getBean(ProcessUSPSImportExport.class).callImportContractPOForSelectedRows(selectedRows);
	}
}
