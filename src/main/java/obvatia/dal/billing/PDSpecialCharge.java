/*
 * Maps special charges to and from SPECIALCHARGE rows, handing the statement texts to the base
 * delegate in the constructor. bindFields fills the seventeen columns after the ID and stamps the
 * user and time on both the row and the object. readDataIntoObject reads all eighteen in COLUMNS
 * order and turns the turnover and tax group keys into ID-only references. Charges are looked up
 * by selection criteria or by code.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * SPECIALCHARGE rows: the charges besides the products that invoices can carry (delivery, fuel, minimum
 * amount ...), by code, with their frequency and fixed/percentage amounts.
 */
@Repository
@Scope("prototype")
public class PDSpecialCharge extends PersistenceDelegate<SpecialCharge> implements IPDSpecialCharge {

  /**
   * Eighteen columns, ID first; readDataIntoObject reads them in this order and bindFields writes
   * all but the ID in this order, so the three must change together.
   */
  static final String COLUMNS = "SPECIALCHARGE_ID, CODE, FREQUENCY, FIXEDAMOUNT, HASMAXIM, HASMINIM, INCLUDEININVOICEMINIMUM, MAXINVOICEAMOUNT, MAXIMUMAMOUNT, MININVOICEAMOUNT, MINIMUMAMOUNT, STARTDATE, TURNOVERGROUP_ID, INVOICELINETYPE, AMOUNT, TAXGROUP_ID, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from SPECIALCHARGE ";

  public PDSpecialCharge() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "SPECIALCHARGE";
    CREATE = "insert into SPECIALCHARGE (" + COLUMNS + ") values (" + getParams(18) + ")";
    // Sets seventeen columns in bindFields order and takes the ID as its eighteenth parameter.
    STORE = "update SPECIALCHARGE set CODE = ?, FREQUENCY = ?, FIXEDAMOUNT = ?, HASMAXIM = ?, HASMINIM = ?, INCLUDEININVOICEMINIMUM = ?, MAXINVOICEAMOUNT = ?, MAXIMUMAMOUNT = ?, MININVOICEAMOUNT = ?, MINIMUMAMOUNT = ?, STARTDATE = ?, TURNOVERGROUP_ID = ?, INVOICELINETYPE = ?, AMOUNT = ?, TAXGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SPECIALCHARGE_ID = ?";
    REMOVE = "delete from SPECIALCHARGE where SPECIALCHARGE_ID = ?";
    LOAD = SELECT + "where SPECIALCHARGE_ID = ?";
    // Locks the row until the transaction ends and returns who last wrote it and when.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SPECIALCHARGE where SPECIALCHARGE_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, SpecialCharge po, long sysUserID, int i) throws SQLException {
    stmt.setString(i++, po.getCode());
    stmt.setInt(i++, po.getFrequency());
    stmt.setInt(i++, po.isFixedAmount() ? 1 : 0);
    stmt.setInt(i++, po.getHasMaxim() ? 1 : 0);
    stmt.setInt(i++, po.getHasMinim() ? 1 : 0);
    stmt.setInt(i++, po.getIncludeInInvoiceMinimum() ? 1 : 0);
    stmt.setDouble(i++, po.getMaxInvoiceAmount());
    stmt.setDouble(i++, po.getMaximumAmount());
    stmt.setDouble(i++, po.getMinInvoiceAmount());
    stmt.setDouble(i++, po.getMinimumAmount());
    stmt.setDate(i++, po.getStartDate());
    setRef(stmt, i++, po.getTurnoverGroup());
    stmt.setInt(i++, po.getInvoiceLineType());
    stmt.setDouble(i++, po.getAmount());
    setRef(stmt, i++, po.getTaxGroup());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, SpecialCharge po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    po.setCode(rs.getString(i++));
    po.setFrequency(rs.getInt(i++));
    // Only 1 counts as true; any other stored value reads as false.
    po.setFixedAmount(rs.getInt(i++) == 1);
    po.setHasMaxim(rs.getInt(i++) == 1);
    po.setHasMinim(rs.getInt(i++) == 1);
    po.setIncludeInInvoiceMinimum(rs.getInt(i++) == 1);
    po.setMaxInvoiceAmount(rs.getDouble(i++));
    po.setMaximumAmount(rs.getDouble(i++));
    po.setMinInvoiceAmount(rs.getDouble(i++));
    po.setMinimumAmount(rs.getDouble(i++));
    po.setStartDate(rs.getDate(i++));
    // A key of 0 (getLong yields 0 for SQL NULL) gives a null group; any other value gives a group
    // carrying only its ID.
    long turnoverGroupID = rs.getLong(i++);
    po.setTurnoverGroup(turnoverGroupID > 0 ? new TurnoverGroup(turnoverGroupID) : null);
    po.setInvoiceLineType(rs.getInt(i++));
    po.setAmount(rs.getDouble(i++));
    long taxGroupID = rs.getLong(i++);
    po.setTaxGroup(taxGroupID > 0 ? new TaxGroup(taxGroupID) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private SpecialCharge readRow(ResultSet rs) throws SQLException {
    SpecialCharge po = new SpecialCharge();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<SpecialCharge> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<SpecialCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // A null where from the criteria selects every charge, ordered by ID.
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by SPECIALCHARGE_ID", sc, this::readRow);
  }

  @Override
  public SpecialCharge getSpecialChargeByCode(String code) throws ServerArchipelException {
    // No match gives null; if several rows share the code, the first one returned is used, and the
    // select sets no order.
    ArrayList<SpecialCharge> l = rows("where CODE = ?", code);
    return l.isEmpty() ? null : l.get(0);
  }

}
