package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the loans of products to customers that no rental relates to (UNRELATEDLOAN): delivered by
 * a special-order packing-note line (reference number, start date) and expected back on a date.
 */
@Repository
@Scope("prototype")
public class PDUnrelatedLoan extends PersistenceDelegate<UnrelatedLoan> implements IPDUnrelatedLoan {

  /**
   * The order must match bindFields and readDataIntoObject. The ID is left out so that STORE can
   * be built from it.
   */
  private static final String COLUMNS = "CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DELIVEREDQTY, STARTDATE, EXPECTEDRETURNDATE, REFERENCENUMBER,"
      + " PACKINGNOTELINE_ID, SYSTEMUSER_ID, TIMESTAMP";

  public PDUnrelatedLoan() {
    ID_TABLE = "UNRELATEDLOAN";
    TABLE_FIELDS = "UNRELATEDLOAN_ID, " + COLUMNS;
    // Eleven placeholders: the ID plus the ten COLUMNS.
    CREATE = "insert into UNRELATEDLOAN (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
    STORE = "update UNRELATEDLOAN set " + COLUMNS.replace(",", " = ?,") + " = ? where UNRELATEDLOAN_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from UNRELATEDLOAN where UNRELATEDLOAN_ID = ?";
    REMOVE = "delete from UNRELATEDLOAN where UNRELATEDLOAN_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNRELATEDLOAN where UNRELATEDLOAN_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, UnrelatedLoan po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getCustomer());
    setRef(stmt, i++, po.getProduct());
    setRef(stmt, i++, po.getSizeDefinition());
    stmt.setInt(i++, po.getDeliveredQty());
    // The dates are converted to java.sql.Date and stored as dates. A null date is written as
    // NULL.
    stmt.setDate(i++, po.getStartDate() == null ? null : new Date(po.getStartDate().getTime()));
    stmt.setDate(i++, po.getExpectedReturnDate() == null ? null : new Date(po.getExpectedReturnDate().getTime()));
    stmt.setString(i++, po.getReferenceNumber());
    // A packing-note line ID of zero or less is stored as NULL.
    if (po.getPackingNoteLineID() > 0)
      stmt.setLong(i++, po.getPackingNoteLineID());
    else
      stmt.setNull(i++, java.sql.Types.NUMERIC);
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, UnrelatedLoan po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    long id = optLong(rs, i++);
    po.setCustomer(id > 0 ? new Customer(id) : null);
    id = optLong(rs, i++);
    po.setProduct(id > 0 ? new Product(id) : null);
    id = optLong(rs, i++);
    po.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
    po.setDeliveredQty(rs.getInt(i++));
    po.setStartDate(rs.getDate(i++));
    po.setExpectedReturnDate(rs.getDate(i++));
    po.setReferenceNumber(rs.getString(i++));
    // A NULL column reads as 0, which bindFields writes back as NULL.
    po.setPackingNoteLineID(rs.getLong(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private ArrayList<UnrelatedLoan> select(String where, Object... params) throws ServerArchipelException {
    // Rows are ordered by start date and then ID, so loans with the same start date still come
    // back in a fixed order.
    return rows("select " + TABLE_FIELDS + " from UNRELATEDLOAN where " + where + " order by STARTDATE, UNRELATEDLOAN_ID", rs -> {
      UnrelatedLoan po = new UnrelatedLoan();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /** Removes the customer's loans of the special order (reference number) delivered on deliveryDate. */
  @Override
  public void deleteUnrelatedLoans(Date deliveryDate, String referenceNumber, long customerId) throws ServerArchipelException {
    // Start date, reference and customer must all match. Every loan of that delivery is removed,
    // whatever its product.
    execute("delete from UNRELATEDLOAN where STARTDATE = ? and REFERENCENUMBER = ? and CUSTOMER_ID = ?", deliveryDate, referenceNumber, customerId);
  }

  /** The customer's loans that were expected back by the invoice date: charged as lost. */
  @Override
  public List getCollectionForLossCharges(long customerId, Date invoiceDate) throws ServerArchipelException {
    // Loans due on the invoice date itself are included.
    return select("CUSTOMER_ID = ? and EXPECTEDRETURNDATE <= ?", customerId, invoiceDate);
  }

  /** The customer's loans expected back on the invoice date: picked up with the soil (the flag is not used). */
  @Override
  public ArrayList getCollectionForSoilTicket(long customerId, Date invoiceDate, boolean flag) throws ServerArchipelException {
    return select("CUSTOMER_ID = ? and EXPECTEDRETURNDATE = ?", customerId, invoiceDate);
  }

  /**
   * Moves the customer's loans of the special order oldReference delivered on oldStartDate to the new
   * return date, start date and reference number; returns the number of loans moved.
   */
  @Override
  public Object moveUnrelatedLoans(Date newReturnDate, Date newStartDate, String newReference, Date oldStartDate, String oldReference, long customerId)
      throws ServerArchipelException {
    // The old start date, reference and customer select the loans, the same keys as
    // deleteUnrelatedLoans. User and timestamp are set on every moved row.
    return execute("update UNRELATEDLOAN set EXPECTEDRETURNDATE = ?, STARTDATE = ?, REFERENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
        + " where STARTDATE = ? and REFERENCENUMBER = ? and CUSTOMER_ID = ?", newReturnDate, newStartDate, newReference, getSysUserID(),
        new Timestamp(System.currentTimeMillis()), oldStartDate, oldReference, customerId);
  }
}
