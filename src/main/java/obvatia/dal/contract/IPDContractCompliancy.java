/*
 * Types IPersistenceDelegate to ContractCompliancy and adds a bulk delete by contract and
 * attribute, which PDContractCompliancy runs as one delete statement.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractCompliancy;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractCompliancy extends IPersistenceDelegate<ContractCompliancy> {

	// e.g. pdContractCompliancy.deleteContractCompliancyForContractIDAndContractAttributeID(contractID, -1L);
	void deleteContractCompliancyForContractIDAndContractAttributeID(long contractID, long contractAttributeID) throws ServerArchipelException;

}
