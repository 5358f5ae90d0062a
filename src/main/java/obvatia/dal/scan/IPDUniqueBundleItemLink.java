/*
 * Declares how links between unique items and unique bundles are persisted. It has updates on the
 * item side and the bundle side, binds into a caller's prepared statement, and maps object
 * property names to database columns.
 */
package obvatia.dal.scan;

import java.sql.PreparedStatement;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueBundleItemLink;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of UniqueBundleItemLink, written from its callers and its PD class.
 */
public interface IPDUniqueBundleItemLink extends IPersistenceDelegate<UniqueBundleItemLink> {

  public void updateUniqueItem(long uniqueItemID, long uniqueBundleID) throws ServerArchipelException;
  public void updateUniqueBundle(long uniqueBundleID) throws ServerArchipelException;
  /**
   * Takes a plain PersistentObject and declares throws Exception, so callers must handle any
   * checked exception.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;
  public String getDBColumnByProperty(String property);
}
