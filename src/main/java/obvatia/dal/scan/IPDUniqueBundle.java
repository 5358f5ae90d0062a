package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Persistence contract for UniqueBundle records; the explicit abstract modifiers add nothing to an
 * interface.
 */
public abstract interface IPDUniqueBundle
  extends IPersistenceDelegate<UniqueBundle>
{
  public abstract UniqueBundle getUniqueBundleIDCode(long paramLong, String paramString)
    throws ServerArchipelException;
  
  /**
   * Looks up a bundle by an id and a code string, narrowed by two more ids, for printing.
   */
  public abstract UniqueBundle getUniqueBundleForPrinting(long paramLong1, String paramString, long paramLong2, long paramLong3)
    throws ServerArchipelException;
  
  public abstract ArrayList getCollectionPerf(SelectionCriteria paramSelectionCriteria)
    throws ServerArchipelException;
  
  /**
   * Writes the second id onto the bundles selected by the first.
   */
  public abstract void updateDeliveryNoteNumberOnUniqueBundles(long paramLong1, long paramLong2)
    throws ServerArchipelException;
}
