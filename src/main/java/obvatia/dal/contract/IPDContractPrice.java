/*
 * Types IPersistenceDelegate to ContractPrice and adds nothing further.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDContractPrice extends IPersistenceDelegate<ContractPrice> {
}
