/*
 * Declares child persistence of WCPCSpecialCharge under a parent id. It loads all rows of a
 * parent, gives the parent id and an error message for a persistent object, loads by weighing
 * category and customer, and deletes one customer's special charge by id.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.WCPCSpecialCharge;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of WCPCSpecialCharge rows; implemented by PDWCPCSpecialCharge.
 */
public interface IPDWCPCSpecialCharge extends IPDPOChild<WCPCSpecialCharge> {

  public ArrayList loadAll(long parentID) throws ServerArchipelException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
  public ArrayList loadSpecialChargesPerCsutomerWeghingCategory(long weighingCat, long customerID) throws ServerArchipelException;
  public void deleteWCPCSpecialCharge(long customerID, long specialChargID) throws ServerArchipelException;
}
