/*
 * Types IPersistenceDelegate to ContractEmbTempLine and declares nothing further.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractEmbTempLine extends IPersistenceDelegate<ContractEmbTempLine> {

}
