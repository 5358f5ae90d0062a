/*
 * Types IPersistenceDelegate to ContractQM and adds no operations.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractQM;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractQM extends IPersistenceDelegate<ContractQM> {

}
