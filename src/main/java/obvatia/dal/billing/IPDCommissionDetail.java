/*
 * Declares the persistence contract for commission detail rows kept as children of a parent
 * object, adding parent and error lookups and an existence test.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CommissionDetail;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of CommissionDetail rows; implemented by PDCommissionDetail.
 */
public interface IPDCommissionDetail extends IPDPOChild<CommissionDetail> {

  public ArrayList loadAll(long parentID) throws ServerArchipelException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
  /**
   * Uses the invoice line, employee and commission role together as the lookup key.
   */
  public boolean existsCommissionDetail(long invoiceLineID, long employeeID, byte commissionRole) throws ServerArchipelException;
}
