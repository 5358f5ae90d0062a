package obvatia.dal.billing;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of SalesJournalGroup rows; implemented by PDSalesJournalGroup.
 */
public interface IPDSalesJournalGroup extends IPersistenceDelegate<SalesJournalGroup> {

  /**
   * Declares no checked exception.
   */
  public void initialize();
}
