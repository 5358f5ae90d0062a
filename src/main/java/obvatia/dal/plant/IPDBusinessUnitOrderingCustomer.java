/*
 * Declares data access for BusinessUnitOrderingCustomer beyond IPersistenceDelegate. It adds a raw
 * list for a table view selected by SelectionCriteria, a contact e-mail lookup by customer id, a
 * create-or-store step on a statement the caller supplies, and a mapping from property name to
 * column name.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnitOrderingCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence of BusinessUnitOrderingCustomer, written from its callers and its PD class.
 */
public interface IPDBusinessUnitOrderingCustomer extends IPersistenceDelegate<BusinessUnitOrderingCustomer> {

  public ArrayList getCollectionForBUOrderingCustomersTable(SelectionCriteria sc) throws ServerArchipelException;
  public String getContactPersonEmailforBuOrdering(long customerID) throws ServerArchipelException;
  /**
   * Declares Exception rather than ServerArchipelException, so callers must handle any checked
   * exception.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;
  public String getDBColumnByProperty(String property);
}
