/*
 * Declares the storage contract for UniqueBundle objects on top of
 * IPersistenceDelegate<UniqueBundle>. It adds lookups by business unit and ID code, a list query
 * driven by SelectionCriteria, and a bulk update keyed by packing note. Every method reports
 * failure as ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public abstract interface IPDUniqueBundle
  extends IPersistenceDelegate<UniqueBundle>
{
  public abstract UniqueBundle getUniqueBundleIDCode(long businessUnitID, String idCode)
    throws ServerArchipelException;
  
  public abstract UniqueBundle getUniqueBundleForPrinting(long businessUnitID, String idCode, long languageID, long secondLanguageID)
    throws ServerArchipelException;
  
  /**
   * Returns a raw ArrayList, so callers must cast the elements.
   */
  public abstract ArrayList getCollectionPerf(SelectionCriteria sc)
    throws ServerArchipelException;
  
  public abstract void updateDeliveryNoteNumberOnUniqueBundles(long packingNoteID, long noteNumber)
    throws ServerArchipelException;
}
