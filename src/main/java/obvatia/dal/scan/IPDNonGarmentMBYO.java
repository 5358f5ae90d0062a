/*
 * Declares how non-garment MBYO lines are persisted and invoiced. It gets the lines to invoice for
 * a customer and invoice date, writes back the processed lines, checks for invoiced lines, and
 * removes or updates the lines tied to a PLPC id when that id's dates change.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of NonGarmentMBYO, written from its callers and its PD class.
 */
public interface IPDNonGarmentMBYO extends IPersistenceDelegate<NonGarmentMBYO> {

  public long createOrStore(PreparedStatement stmt, NonGarmentMBYO nonGarmentMBYO, long sysUserID, boolean createOperation) throws SQLException;
  public List< NonGarmentMBYO > getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException;
  public void updateMBYOInvoiceLine(ArrayList< NonGarmentMBYO > processedNonGarmentItemMBYO) throws ServerArchipelException;
  public NonGarmentMBYO getNonGarmentMBYO(long rqaID, long plpcID) throws ServerArchipelException;
  public boolean existsInvoicedNonGarmentMBYO(long rqaID) throws ServerArchipelException;
  /**
   * The date parameters are java.sql.Date values, which carry no time of day, so removeForPLPC and
   * updateForPLPC work at day granularity.
   */
  public void removeForPLPC(long plpcID, java.sql.Date chargeAfterDate) throws ServerArchipelException;
  public void updateForPLPC(long plpcID, java.sql.Date oldDateInactive, java.sql.Date newDateInactive, boolean mbyoProtection) throws ServerArchipelException;
}
