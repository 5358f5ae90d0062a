/*
 * Declares how active stock location content rows are persisted as children of a parent object. It
 * loads all rows of one parent, binds a row into a caller's prepared statement for insert or
 * update, and checks whether a matching row already exists.
 */
package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.ActiveStockLocationContent;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ActiveStockLocationContent, written from its callers and its PD class.
 */
public interface IPDActiveStockLocationContent extends IPDPOChild<ActiveStockLocationContent> {

  public ArrayList<ActiveStockLocationContent> loadAll(long parentID) throws ServerArchipelException;
  /**
   * The caller owns and prepares the statement. createOperation tells the method whether it is
   * binding for an insert or for an update.
   */
  public long createOrStore(PreparedStatement stmt, ActiveStockLocationContent activestocklocationcontent, long sysUserID, boolean createOperation) throws SQLException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
  public boolean existsActiveStockLocationContent(ActiveStockLocationContent activeStockLocationContent) throws ServerArchipelException;
}
