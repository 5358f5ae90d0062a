/*
 * Declares three loaders of ARTransLedgerAccounts by one id, on top of the generic delegate
 * methods: a general one, one for consolidated invoices and one for the Aspect4 export.
 */
package obvatia.dal.billing;

import java.util.List;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDARTransLedgerAccounts extends IPersistenceDelegate<ARTransLedgerAccounts> {

  /**
   * Returns a raw List, so callers cast the elements themselves, unlike the two typed loaders
   * below.
   */
  public List loadAll(long id) throws ServerArchipelException;
  public java.util.List<obvatia.bl.billing.ARTransLedgerAccounts> loadAllForConsolidatedInvoice(long id) throws ServerArchipelException;
  public java.util.List<obvatia.bl.billing.ARTransLedgerAccounts> loadAllForExportAspect4(long id) throws ServerArchipelException;
}
