/*
 * Declares data access for PlantCompany as children of a parent through IPDPOChild. It adds
 * loading by parent id, create-or-store on a given statement, parent-id and error-message lookups,
 * and a mapping from property to column.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantCompany;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of PlantCompany, written from its callers and its PD class.
 */
public interface IPDPlantCompany extends IPDPOChild<PlantCompany> {

  public ArrayList<PlantCompany> loadAll(long parentID) throws ServerArchipelException;
  /**
   * Has no parent-id parameter, unlike the child create-or-store of CreditCardFixedPayDates, and
   * declares only SQLException.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
  public String getDBColumnByProperty(String property);
}
