package obvatia.dal.billing;

import obvatia.bl.billing.LedgerAccount;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of LedgerAccount rows; implemented by PDLedgerAccount.
 */
public interface IPDLedgerAccount extends IPersistenceDelegate<LedgerAccount> {

}
