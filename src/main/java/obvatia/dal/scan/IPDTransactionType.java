package obvatia.dal.scan;

import java.util.List;
import obvatia.bl.scan.TransactionType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of TransactionType.
 */
public interface IPDTransactionType extends IPersistenceDelegate<TransactionType> {

  /**
   * The transaction types scanned by the UHF readers of the plant's workstations (UHFREADER), with their
   * description in the language (the own description when there is none in it).
   */
  public List<TransactionType> findTransactionTypesForUHFScans(long plantID, long languageID) throws ServerArchipelException;

}
