/*
 * Persistence contract for ContractProductBM6 objects, plus a compliance check per contract.
 */
package obvatia.dal.billing.bm6;

import obvatia.bl.billing.bm6.ContractProductBM6;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractProductBM6 extends IPersistenceDelegate<ContractProductBM6> {

  /**
   * As PDContractProductBM6 implements it, returns one entry for each BM6 line of the contract
   * with no level in force today.
   */
  public java.util.List<obvatia.dto.contract.DTOCustomerContractCompliancy> getCustomerContractProductBillingMethod6Compliancy(long contractID) throws ServerArchipelException;
}
