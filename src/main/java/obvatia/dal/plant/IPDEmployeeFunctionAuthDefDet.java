/*
 * Declares data access for EmployeeFunctionAuthDefDet beyond IPersistenceDelegate. It adds
 * create-or-store on a given statement, a mapping from property to column, and a detail lookup for
 * an authorization definition and a purchase order.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of EmployeeFunctionAuthDefDet, written from its callers and its PD class.
 */
public interface IPDEmployeeFunctionAuthDefDet extends IPersistenceDelegate<EmployeeFunctionAuthDefDet> {

  public long createOrStore(PreparedStatement stmt, EmployeeFunctionAuthDefDet employeefunctionauthdefdet, long sysUserID, boolean createOperation) throws Exception;
  public String getDBColumnByProperty(String property);
  /**
   * Takes the whole PurchaseOrderHeader rather than its id.
   */
  public EmployeeFunctionAuthDefDet getAuthDetPerAuthDefOrderPO(long employeeFunctionAuthDefID, PurchaseOrderHeader poh) throws ServerArchipelException;
}
