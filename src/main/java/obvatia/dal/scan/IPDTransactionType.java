package obvatia.dal.scan;

import java.util.List;
import obvatia.bl.scan.TransactionType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * GENERATED-DRAFT
 */
public interface IPDTransactionType extends IPersistenceDelegate<TransactionType> {

  public List<TransactionType> findTransactionTypesForUHFScans(long plantID, long langaugeID) throws ServerArchipelException;
}
