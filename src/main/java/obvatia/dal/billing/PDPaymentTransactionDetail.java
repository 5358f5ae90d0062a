/*
 * Maps rows of the PAYMENTTRANSACTIONDETAIL table to PaymentTransactionDetail objects and back,
 * using the connection that Transaction holds. The constructor passes the insert, update and
 * delete SQL to PDPOChild. create and store receive an already prepared statement, and both go
 * through createOrStore, which binds parameters in the same column order the SQL text lists.
 * loadAll and load read rows back by position: a null foreign key becomes a null reference, and
 * any other key becomes an object that carries only its ID. actionsBeforeRemove may reset the
 * parent payment transaction when the detail being removed is the last qualifying one.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.PaymentTransaction;
import obvatia.bl.billing.PaymentTransactionDetail;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPaymentTransactionDetail
  extends PDPOChild<PaymentTransactionDetail>
  implements IPDPaymentTransactionDetail
{
  /**
   * Built once when the class loads. It selects a single row by detail ID and is used only by
   * load.
   */
  private static final String LOAD = getSQLSelectOneRecord();
  
  public PDPaymentTransactionDetail()
  {
    // The insert binds all 11 columns with the ID first. The update binds the 10 data columns and
    // then the ID for its where clause. createOrStore depends on exactly this placeholder order.
    super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
  }
  
  /**
   * Returns every detail whose PAYMENTTRANSACTION_ID equals parentID, or an empty list when none
   * match. If ExceptionHandlerServer.handle returns instead of throwing, the caller gets whatever
   * list exists: null when preparing or running the query failed, otherwise only the rows read
   * before the failure.
   */
  @Override
  public ArrayList loadAll(long parentID)
    throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList al = null;
    try
    {
      stmtLoadAll = con.prepareStatement(getSQLSelectAll());
      
      stmtLoadAll.setLong(1, parentID);
      rs = stmtLoadAll.executeQuery();
      al = new ArrayList();
      while (rs.next())
      {
        long id = rs.getLong(1);
        // Column 1 holds the detail ID, which is passed to the constructor, so field reading
        // starts at column 2. Each index++ must follow the column order in getSQLSelectAll.
        int index = 2;
        PaymentTransactionDetail paymenttransactiondetail = new PaymentTransactionDetail(id);
        long paymentTransactionId = rs.getLong(index++);
        // getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing key from ID
        // 0. Without this check a null column would produce a PaymentTransaction with ID 0.
        if (rs.wasNull()) {
          paymenttransactiondetail.setPaymentTransaction(null);
        } else {
          paymenttransactiondetail.setPaymentTransaction(new PaymentTransaction(paymentTransactionId));
        }
        paymenttransactiondetail.setDetailReference(rs.getString(index++));
        paymenttransactiondetail.setInvoiceNumber(rs.getLong(index++));
        
        long arTransactionId = rs.getLong(index++);
        if (rs.wasNull()) {
          paymenttransactiondetail.setArTransaction(null);
        } else {
          paymenttransactiondetail.setArTransaction(new ARTransaction(arTransactionId));
        }
        long invoiceHeaderId = rs.getLong(index++);
        if (rs.wasNull()) {
          paymenttransactiondetail.setInvoiceHeader(null);
        } else {
          paymenttransactiondetail.setInvoiceHeader(new InvoiceHeader(invoiceHeaderId));
        }
        // The amounts are read as double, so decimal column values come back as binary floating
        // point.
        paymenttransactiondetail.setGrossAmount(rs.getDouble(index++));
        paymenttransactiondetail.setDiscountAmount(rs.getDouble(index++));
        paymenttransactiondetail.setMessageNumber(rs.getInt(index++));
        paymenttransactiondetail.setSystemUserID(rs.getLong(index++));
        paymenttransactiondetail.setTimestamp(rs.getTimestamp(index++));
        al.add(paymenttransactiondetail);
      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      return al;
    }
    finally
    {
      // The result set is closed before its statement. The connection stays open because it
      // belongs to Transaction and is reused by other calls.
      try
      {
        DbUtils.close(rs);
        if (stmtLoadAll != null) {
          stmtLoadAll.close();
        }
      }
      catch (Exception e1)
      {
        ExceptionHandlerServer.handle(e1);
      }
    }
    return al;
  }
  
  /**
   * Fills the given object in place, looked up by its ID. When no row matches, the thrown
   * SQLException carries NO_DATA_FOUND and goes to ExceptionHandlerServer.handle like any other
   * failure. The finally block then closes the result set and statement.
   */
  @Override
  public void load(PaymentTransactionDetail paymenttransactiondetail)
    throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    getSysUserID();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int index = 1;
    try
    {
      stmt = con.prepareStatement(LOAD);
      stmt.setLong(index++, paymenttransactiondetail.getID());
      rs = stmt.executeQuery();
      if (!rs.next()) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      // index was already advanced by the parameter binding, so it is reset to 2 to skip the ID
      // column and read the same column order as loadAll.
      index = 2;
      long paymentTransactionId = rs.getLong(index++);
      if (rs.wasNull()) {
        paymenttransactiondetail.setPaymentTransaction(null);
      } else {
        paymenttransactiondetail.setPaymentTransaction(new PaymentTransaction(paymentTransactionId));
      }
      paymenttransactiondetail.setDetailReference(rs.getString(index++));
      paymenttransactiondetail.setInvoiceNumber(rs.getLong(index++));
      
      long arTransactionId = rs.getLong(index++);
      if (rs.wasNull()) {
        paymenttransactiondetail.setArTransaction(null);
      } else {
        paymenttransactiondetail.setArTransaction(new ARTransaction(arTransactionId));
      }
      long invoiceHeaderId = rs.getLong(index++);
      if (rs.wasNull()) {
        paymenttransactiondetail.setInvoiceHeader(null);
      } else {
        paymenttransactiondetail.setInvoiceHeader(new InvoiceHeader(invoiceHeaderId));
      }
      paymenttransactiondetail.setGrossAmount(rs.getDouble(index++));
      paymenttransactiondetail.setDiscountAmount(rs.getDouble(index++));
      paymenttransactiondetail.setMessageNumber(rs.getInt(index++));
      paymenttransactiondetail.setSystemUserID(rs.getLong(index++));
      paymenttransactiondetail.setTimestamp(rs.getTimestamp(index++));
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      return;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * The create and update paths share one binding sequence and differ only in where the ID goes.
   * For a create, a new ID is drawn, written back into the object and bound at position 1, so the
   * data fields fill 2 to 11. For a store, the data fields fill 1 to 10 and the existing ID is
   * bound at 11. The method returns the new ID for a create and 0 for a store.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
    throws SQLException
  {
    long id = 0L;
    PaymentTransactionDetail paymenttransactiondetail = (PaymentTransactionDetail)po;
    int index = 1;
    if (createOperation)
    {
      try
      {
        id = getTableNextID(Transaction.getConnection(), "PAYMENTTRANSACTIONDETAIL");
      }
      catch (Exception ex)
      {
        // Any failure to get the next ID is turned into an SQLException with a localized message,
        // so callers only need to handle SQLException.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      paymenttransactiondetail.setID(id);
      stmt.setLong(index++, paymenttransactiondetail.getID());
    }
    // A missing reference is bound as a typed NUMERIC null so the foreign key column is stored
    // empty rather than as 0.
    if (paymenttransactiondetail.getPaymentTransaction() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, paymenttransactiondetail.getPaymentTransaction().getID());
    }
    stmt.setString(index++, paymenttransactiondetail.getDetailReference());
    stmt.setLong(index++, paymenttransactiondetail.getInvoiceNumber());
    if (paymenttransactiondetail.getArTransaction() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, paymenttransactiondetail.getArTransaction().getID());
    }
    if (paymenttransactiondetail.getInvoiceHeader() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, paymenttransactiondetail.getInvoiceHeader().getID());
    }
    stmt.setDouble(index++, paymenttransactiondetail.getGrossAmount());
    stmt.setDouble(index++, paymenttransactiondetail.getDiscountAmount());
    stmt.setInt(index++, paymenttransactiondetail.getMessageNumber());
    // The audit fields come from the caller's sysUserID and the current clock, not from the
    // object, so any values the object holds for them are ignored on write.
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }
    int rows = stmt.executeUpdate();
    // An update that matches no row means the detail no longer exists, and this is reported as
    // NO_DATA_FOUND. Inserts are not checked this way.
    if ((!createOperation) && (rows == 0)) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }
  
  @Override
  public long create(PreparedStatement stmt, long parentID, PaymentTransactionDetail po, long sysUserID)
    throws SQLException
  {
    return createOrStore(stmt, po, sysUserID, true);
  }
  
  @Override
  public void store(PreparedStatement stmt, long parentID, PaymentTransactionDetail po, long sysUserID)
    throws SQLException
  {
    createOrStore(stmt, po, sysUserID, false);
  }
  
  @Override
  public long getParentID(PersistentObject po)
  {
    PaymentTransactionDetail paymenttransactiondetail = (PaymentTransactionDetail)po;
    
    return -1L;
  }
  
  @Override
  public String getErrorMessage(PersistentObject po)
  {
    PaymentTransactionDetail paymenttransactiondetail = (PaymentTransactionDetail)po;
    return "formatted message here";
  }
  
  private static String getSQLSelectAll()
  {
    return "select PAYMENTTRANSACTIONDETAIL_ID, PAYMENTTRANSACTION_ID, DETAILREFERENCE, INVOICENUMBER, ARTRANSACTION_ID, INVOICEHEADER_ID, GROSSAMOUNT, DISCOUNTAMOUNT, MESSAGENUMBER, SYSTEMUSER_ID, TIMESTAMP from PAYMENTTRANSACTIONDETAIL where PAYMENTTRANSACTION_ID = ?";
  }
  
  private static String getSQLSelectOneRecord()
  {
    return "select PAYMENTTRANSACTIONDETAIL_ID, PAYMENTTRANSACTION_ID, DETAILREFERENCE, INVOICENUMBER, ARTRANSACTION_ID, INVOICEHEADER_ID, GROSSAMOUNT, DISCOUNTAMOUNT, MESSAGENUMBER, SYSTEMUSER_ID, TIMESTAMP from PAYMENTTRANSACTIONDETAIL where PAYMENTTRANSACTIONDETAIL_ID = ?";
  }
  
  private static String getSQLInsert()
  {
    return "insert into PAYMENTTRANSACTIONDETAIL (PAYMENTTRANSACTIONDETAIL_ID, PAYMENTTRANSACTION_ID, DETAILREFERENCE, INVOICENUMBER, ARTRANSACTION_ID, INVOICEHEADER_ID, GROSSAMOUNT, DISCOUNTAMOUNT, MESSAGENUMBER, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(11) + " )";
  }
  
  private static String getSQLUpdate()
  {
    return "update PAYMENTTRANSACTIONDETAIL set PAYMENTTRANSACTION_ID = ?, DETAILREFERENCE = ?, INVOICENUMBER = ?, ARTRANSACTION_ID = ?, INVOICEHEADER_ID = ?, GROSSAMOUNT = ?, DISCOUNTAMOUNT = ?, MESSAGENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where PAYMENTTRANSACTIONDETAIL_ID = ? ";
  }
  
  private static String getSQLDelete()
  {
    return "delete from PAYMENTTRANSACTIONDETAIL where PAYMENTTRANSACTIONDETAIL_ID = ? ";
  }
  
  private static String getLockAndGetUpdateInfo()
  {
    return "select SYSTEMUSER_ID, TIMESTAMP from PAYMENTTRANSACTIONDETAIL where PAYMENTTRANSACTIONDETAIL_ID = ? for update ";
  }
  
  /**
   * Acts only for details with a message number from 1 to 9; any other detail is removed without
   * touching its parent. Example: detail 7 has message number 5 and parent 42, parent 42 has
   * message number 3, and no other detail of 42 falls in 1 to 9. Then row 42 gets STATUS 1 and
   * MESSAGENUMBER 0, with the current user and time.
   */
  @Override
  protected void actionsBeforeRemove(long parentID, PaymentTransactionDetail paymentTransactionDetail)
    throws ServerArchipelException
  {
    if ((paymentTransactionDetail.getMessageNumber() > 0) && (paymentTransactionDetail.getMessageNumber() < 10))
    {
      Connection con = Transaction.getConnection();
      
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try
      {
        // The first placeholder is the ID of the detail being removed, used in the exclusion. The
        // second is its parent ID, which limits the outer select to a single payment transaction.
        String sqlStatement = "select pt.PAYMENTTRANSACTION_ID  from PAYMENTTRANSACTION pt where pt.MESSAGENUMBER = 3   and not exists (select ptd.PAYMENTTRANSACTION_ID          from PAYMENTTRANSACTIONDETAIL ptd         where ptd.MESSAGENUMBER > 0           and ptd.MESSAGENUMBER < 10           and ptd.PAYMENTTRANSACTION_ID = pt.PAYMENTTRANSACTION_ID           and ptd.PAYMENTTRANSACTIONDETAIL_ID <> ?)   and pt.PAYMENTTRANSACTION_ID = ?";
        
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, paymentTransactionDetail.getID());
        if (paymentTransactionDetail.getPaymentTransaction() == null) {
          stmt.setNull(2, Types.NUMERIC);
        } else {
          stmt.setLong(2, paymentTransactionDetail.getPaymentTransaction().getID());
        }
        // The lookup excludes this detail's own ID, so it asks whether any other detail with
        // message number 1 to 9 remains; the parent row is reset only when this detail is the last
        // such one. The query is limited to this detail's own parent with message number 3.
        rs = stmt.executeQuery();
        if (rs.next())
        {
          // The lookup statement is closed before the variable is reused for the update. The
          // finally block only sees the last statement assigned, so closing here keeps the first
          // one from staying open.
          stmt.close();
          sqlStatement = "update PAYMENTTRANSACTION set STATUS = 1, MESSAGENUMBER = 0, SYSTEMUSER_ID = ? , TIMESTAMP = ? where PAYMENTTRANSACTION_ID = ?";
          
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, getSysUserID());
          stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
          // The parent ID comes from the detail itself; a detail with no payment transaction
          // finds no row in the lookup, so this point is not reached for it.
          stmt.setLong(3, paymentTransactionDetail.getPaymentTransaction().getID());
          stmt.executeUpdate();
          stmt.close();
        }
      }
      catch (Exception e)
      {
        // Errors go to the handler rather than being rethrown from here, so any effect on the
        // removal depends on what ExceptionHandlerServer.handle does.
        ExceptionHandlerServer.handle(e);
      }
      finally
      {
        DbUtils.close(rs, stmt);
      }
    }
  }
}
