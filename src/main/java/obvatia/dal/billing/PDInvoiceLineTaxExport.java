/*
 * Reads and writes INVOICELINETAXEXPORT rows through hand-written statements rather than a column
 * list and bindFields. create and store both go through createOrStore, which binds the ID first
 * for an insert and last for an update, reusing the ID already set on the object when it has one.
 * loadInfo fills an object whose ID is already set, and existsInvoiceLineTaxExport checks for a
 * row by that same ID.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineTaxExport;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Invoice lines reported to the Hungarian tax authority (INVOICELINETAXEXPORT), one row per invoice
 * line: the row's ID is the invoice line's ID.
 */
@Repository
@Scope("prototype")
public class PDInvoiceLineTaxExport extends PersistenceDelegate<InvoiceLineTaxExport> implements IPDInvoiceLineTaxExport {

  /**
   * CREATE puts the ID first and STORE puts it last; createOrStore binds in exactly these orders.
   */
  public PDInvoiceLineTaxExport() {
    CREATE = "insert into INVOICELINETAXEXPORT (INVOICELINETAXEXPORT_ID, LINENUMBER, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP) "
        + "values (?, ?, ?, ?, ?)";
    STORE = "update INVOICELINETAXEXPORT set LINENUMBER = ?, INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
        + "where INVOICELINETAXEXPORT_ID = ?";
    LOAD = "select INVOICELINETAXEXPORT_ID, LINENUMBER, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP from INVOICELINETAXEXPORT "
        + "where INVOICELINETAXEXPORT_ID = ?";
    REMOVE = "delete from INVOICELINETAXEXPORT where INVOICELINETAXEXPORT_ID = ?";
  }

  /**
   * Column 1, the ID, is not read back because the object already carries it. A missing row raises
   * NoDataFoundException, which the first catch passes on unchanged, so only other failures reach
   * the handler; the finally closes the result set and statement in every case.
   */
  @Override
  public void loadInfo(InvoiceLineTaxExport po) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = Transaction.getConnection().prepareStatement(LOAD);
      stmt.setLong(1, po.getID());
      rs = stmt.executeQuery();
      if (!rs.next()) {
        throw new NoDataFoundException("INVOICELINETAXEXPORT " + po.getID());
      }
      po.setLineNumber(rs.getInt(2));
      po.setInvoiceHeaderID(rs.getLong(3));
      po.setSystemUserID(rs.getLong(4));
      po.setTimestamp(rs.getTimestamp(5));
    } catch (ServerArchipelException e) {
      throw e;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Only "invoiceHeader" is mapped, qualified with the table name; any other property raises
   * IllegalArgumentException.
   */
  public String getDBColumnByProperty(String property) {
    if (property.equals("invoiceHeader")) {
      return "INVOICELINETAXEXPORT.INVOICEHEADER_ID";
    }
    throw new IllegalArgumentException("Wrong property : " + property);
  }

  /** The row takes the invoice line's ID (set on the object); only without one a new ID is drawn. */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    int index = 1;
    InvoiceLineTaxExport e = (InvoiceLineTaxExport) po;
    long id = 0;
    if (createOperation) {
      // An object with ID 812 is inserted as row 812; with ID 0 the next table ID is drawn and
      // written back to the object.
      id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "INVOICELINETAXEXPORT");
      stmt.setLong(index++, id);
      po.setID(id);
    }
    stmt.setInt(index++, e.getLineNumber());
    stmt.setLong(index++, e.getInvoiceHeaderID());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    // On update the ID fills the fifth placeholder, the where clause.
    if (!createOperation) {
      stmt.setLong(index++, po.getID());
    }
    int rows = stmt.executeUpdate();
    // An update that touches no row raises an SQLException carrying the NO_DATA_FOUND code.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    // create gets the ID of the new row; for store this is 0 and is discarded.
    return id;
  }

  public long create(PreparedStatement stmt, InvoiceLineTaxExport po, long sysUserID) throws Exception {
    return createOrStore(stmt, po, sysUserID, true);
  }

  public void store(PreparedStatement stmt, InvoiceLineTaxExport po, long sysUserID) throws Exception {
    createOrStore(stmt, po, sysUserID, false);
  }

  @Override
  public boolean existsInvoiceLineTaxExport(long invoiceLineID) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = Transaction.getConnection().prepareStatement(
          "select count(*) from INVOICELINETAXEXPORT where INVOICELINETAXEXPORT_ID = ?");
      stmt.setLong(1, invoiceLineID);
      rs = stmt.executeQuery();
      // The row's ID is the invoice line's ID, so a count above 0 means the line has a row.
      return rs.next() && rs.getInt(1) > 0;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // Reached only when the handler returns instead of throwing.
    return false;
  }
}
