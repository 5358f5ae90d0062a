package obvatia.dal.scan;

import java.sql.PreparedStatement;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.CustomerProcessListDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * GENERATED-DRAFT-PD
 */
public interface IPDCustomerProcessListDetail extends IPersistenceDelegate<CustomerProcessListDetail> {

  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;
  public String getOtherWSToDepartment(long departmentID) throws ServerArchipelException;
  public String getDBColumnByProperty(String property);
  public CustomerProcessListDetail getCustomerProcessListDetail(long cplID, long bjcID) throws ServerArchipelException;
}
