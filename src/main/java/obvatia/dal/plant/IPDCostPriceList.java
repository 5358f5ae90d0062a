/*
 * Declares data access for CostPriceList beyond IPersistenceDelegate. It adds loading details into
 * a given object, a create-or-store step on a statement the caller supplies, and a mapping from
 * property name to column name.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.CostPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of CostPriceList, written from its callers and its PD class.
 */
public interface IPDCostPriceList extends IPersistenceDelegate<CostPriceList> {

  public void loadCostPriceListDetails(PersistentObject po, boolean loadDetails) throws ServerArchipelException;
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;
  public String getDBColumnByProperty(String property);
}
