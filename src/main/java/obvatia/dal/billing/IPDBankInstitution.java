/*
 * Adds two debtor lookups by id to the generic BankInstitution persistence contract: one returns
 * the institution, the other only a long.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.BankInstitution;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBankInstitution extends IPersistenceDelegate<BankInstitution> {

  public BankInstitution getDebtorBankInstitution(long id) throws ServerArchipelException;
  public long getDebtorLaundryBankInstitution(long id) throws ServerArchipelException;
}
