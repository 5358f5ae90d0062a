/*
 * Declares how repair types linked to business units are persisted as child rows of a parent. It
 * loads them per parent, removes one repair type from a parent, counts them per business unit, and
 * loads repair types by customer ownership.
 */
package obvatia.dal.scan;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.RepairTypesPerBU;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of RepairTypesPerBU, written from its callers and its PD class.
 */
public interface IPDRepairTypesPerBU extends IPDPOChild<RepairTypesPerBU> {

  public ArrayList<RepairTypesPerBU> loadAll(long parentID) throws ServerArchipelException;
  public void removeRepairTypesPerBU(long parentID, long repairTypeID) throws ServerArchipelException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
  /**
   * Returns a raw ArrayList, so callers must cast its elements themselves.
   */
  public ArrayList loadRepairTypes(boolean customerOwned, long customerID) throws ServerArchipelException;
  public int getNoOfRepairTypesPerBU(long businessUnitID) throws ServerArchipelException;
}
