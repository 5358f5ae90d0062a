/*
 * Types IPersistenceDelegate to ContractBrand and adds no operations of its own.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractBrand;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractBrand extends IPersistenceDelegate<ContractBrand> {

}
