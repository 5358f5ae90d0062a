package obvatia.dal.scan;

import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import java.sql.PreparedStatement;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.CustomerProcessListDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of CustomerProcessListDetail, written from its callers and its PD class.
 */
public interface IPDCustomerProcessListDetail extends IPersistenceDelegate<CustomerProcessListDetail> {

  /**
   * Declares Exception, broader than the other methods here, so callers must catch it generally.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;
  public String getOtherWSToDepartment(long departmentID) throws ServerArchipelException;
  public String getDBColumnByProperty(String property);
  public CustomerProcessListDetail getCustomerProcessListDetail(long cplID, long bjcID) throws ServerArchipelException;

  /** The lines selected by sc; filterForBJ limits them to the batch jobs of that selection (0: no limit). */
  public ArrayList<CustomerProcessListDetail> getCollection(SelectionCriteria sc, long filterForBJ) throws ServerArchipelException;
}
