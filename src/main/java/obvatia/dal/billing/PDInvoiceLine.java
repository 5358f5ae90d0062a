/*
 * Keeps invoice lines in the INVOICELINE table and in the tables tied to it
 * (COSTCENTERINVOICELINE, INVOICELINEACTIVITY, INVOICELINETAX, COSTCENTERREPORT) for the billing
 * layer. Writes go through bindFields, which fills the 41 columns after INVOICELINE_ID in COLUMNS
 * order for both the insert and the update statement built in the constructor. Reads go through
 * readLine and read, which walk the same column order and choose the line's class from LINEKIND.
 * Most other methods run one SQL statement through the inherited rows, firstRow and execute
 * helpers and return sums, existence checks or stub objects that hold only an ID. Some update
 * methods also set the new values on the object passed in, so the caller's copy matches the row.
 */
package obvatia.dal.billing;

import com.freedompay.types.Item;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxLinesInVertexDTO;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.Language;
import obvatia.dal.customer.IPDCustomerProductTogDef;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.billing.DTOLossChargesMonitor;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.dto.ws.taxhu.DTOInvoiceVATSummary;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * INVOICELINE rows: the lines of an invoice. One table holds the three kinds of line, told apart by
 * LINEKIND: 'P' product lines (InvoiceLineProduct: product, size, finishing method, PLPC, wearer,
 * quantities), 'V' various/special-charge lines (InvoiceLineVarious) and 'L' plain lines. Tax lines
 * (Vertex and region taxes) have TAXLINE 1. A credit line points at the line it credits
 * (CREDITEDINVOICELINE_ID).
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

  /**
   * The single source of the column order: CREATE, STORE, SELECT, bindFields and read all depend
   * on it, so a column added here must be added at the same position in bindFields and read, or
   * every later index shifts.
   */
  static final String COLUMNS = "INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, INVOICELINESUBTYPE, CODE, "
      + "DESCRIPTION, AMOUNT, PRICE, BILLEDQTY, ADJUSTMENTAMOUNT, ADJUSTMENTBILLEDQTY, DISCOUNTPERCENTAGE, DELIVERYDATE, REMARK, SERVICE, "
      + "TAXGROUP_ID, TAXTYPE, TURNOVERGROUP_ID, PROCESSINGBUSINESSUNIT_ID, COSTCENTER_ID, EXTEND, GENERATED, PRODUCT_ID, "
      + "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRODUCTLISTPERCUSTOMER_ID, WEAREREMPLOYMENT_ID, DELIVEREDQTY, INVENTORYQTY, "
      + "REPLACEMENTPRICE, BILLINGMETHOD, STARTDATE, ENDDATE, SPECIALCHARGE_ID, PERCENTAGE, OVERAMOUNT, TRANSACTIONDATE, TAXLINE, "
      + "SYSTEMUSER_ID, TIMESTAMP";
  /**
   * Counts the columns by splitting on commas, which gives 42 for the list above; CREATE uses it
   * to size its value list.
   */
  private static final int COLUMN_COUNT = COLUMNS.split(",").length;
  /** The COLUMNS and, after them, the TYPE of the line's invoice line type (the code switches on it). */
  private static final String SELECT = "select " + COLUMNS + ", (select T.TYPE from INVOICELINETYPE T "
      + "where T.INVOICELINETYPE_ID = INVOICELINE.INVOICELINETYPE_ID) from INVOICELINE ";

  /**
   * Builds the statements once per instance from COLUMNS, so they always list the same columns in
   * the same order as bindFields.
   */
  public PDInvoiceLine() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "INVOICELINE";
    // The insert lists all 42 columns, INVOICELINE_ID included, with one value per column.
    CREATE = "insert into INVOICELINE (" + COLUMNS + ") values (" + getParams(COLUMN_COUNT) + ")";
    // Drops "INVOICELINE_ID, " from the front of COLUMNS and turns each comma into " = ?,", giving
    // "INVOICEHEADER_ID = ?, LINENUMBER = ?, ... TIMESTAMP = ?" followed by the id as the last
    // parameter, so the 41 set columns bind in bindFields order.
    STORE = "update INVOICELINE set " + COLUMNS.substring(COLUMNS.indexOf(',') + 2).replace(",", " = ?,") + " = ? where INVOICELINE_ID = ?";
    REMOVE = "delete from INVOICELINE where INVOICELINE_ID = ?";
    // LOAD uses SELECT, so a loaded row also carries the line type's TYPE as its 43rd column.
    LOAD = SELECT + "where INVOICELINE_ID = ?";
  }

  /**
   * Maps the property names used in selection criteria to INVOICELINE columns; any other name
   * falls through to the superclass.
   */
  @Override
  public String getDBColumnByProperty(String property) {
    switch (property) {
      case "invoiceHeader": return "INVOICEHEADER_ID";
      case "invoiceLineType": return "INVOICELINETYPE_ID";
      case "lineNumber": return "LINENUMBER";
      case "product": return "PRODUCT_ID";
      case "costCenter": return "COSTCENTER_ID";
      case "specialCharge": return "SPECIALCHARGE_ID";
      default: return super.getDBColumnByProperty(property);
    }
  }

  /**
   * The LINEKIND code written with each row and read back by readLine: the product check comes
   * first, and anything that is neither product nor various is stored as 'L'.
   */
  private static String kind(InvoiceLine il) {
    return il instanceof InvoiceLineProduct ? "P" : il instanceof InvoiceLineVarious ? "V" : "L";
  }

  /**
   * Gives 0 for a missing reference, so callers can bind a plain number. The value 0 is written as
   * is, not turned into NULL, except where a caller converts it itself.
   */
  private static long id(obvatia.bl.PersistentObject po) {
    return po == null ? 0 : po.getID();
  }


  /** Binds every column after INVOICELINE_ID; returns the next index. */
  @Override
  protected int bindFields(PreparedStatement stmt, InvoiceLine il, long sysUserID, int i) throws SQLException {
    // The order of the binds below must match COLUMNS from INVOICEHEADER_ID on; with i starting
    // after the id, the last bind fills TIMESTAMP as the 42nd column.
    setRef(stmt, i++, il.getInvoiceHeader());
    stmt.setInt(i++, il.getLineNumber());
    stmt.setString(i++, kind(il));
    setRef(stmt, i++, il.getInvoiceLineType());
    stmt.setLong(i++, il.getInvoiceLineSubType());
    stmt.setString(i++, il.getCode());
    stmt.setString(i++, il.getDescription());
    stmt.setDouble(i++, il.getAmount());
    stmt.setDouble(i++, il.getPrice());
    stmt.setDouble(i++, il.getBilledQty());
    stmt.setDouble(i++, il.getAdjustmentAmount());
    stmt.setDouble(i++, il.getAdjustmentBilledQty());
    stmt.setDouble(i++, il.getDiscountPercentage());
    stmt.setDate(i++, il.getDeliveryDate());
    stmt.setString(i++, il.getRemark());
    stmt.setInt(i++, il.getService());
    setRef(stmt, i++, il.getTaxGroup());
    stmt.setDouble(i++, il.getTaxType());
    setRef(stmt, i++, il.getTurnoverGroup());
    setRef(stmt, i++, il.getProcessingBusinessUnit());
    setRef(stmt, i++, il.getCostCenter());
    // EXTEND is stored as 'Y'/'N' while GENERATED is stored as 1/0; read reverses each encoding
    // the same way.
    stmt.setString(i++, il.isExtend() ? "Y" : "N");
    stmt.setInt(i++, il.isGenerated() ? 1 : 0);
    // Product-only columns are filled with null or 0 for lines of any other kind, so each row
    // always binds the same number of parameters.
    InvoiceLineProduct p = il instanceof InvoiceLineProduct ? (InvoiceLineProduct) il : null;
    setRef(stmt, i++, p == null ? null : p.getProduct());
    setRef(stmt, i++, p == null ? null : p.getSizeDefinition());
    setRef(stmt, i++, p == null ? null : p.getFinishingMethod());
    setRef(stmt, i++, p == null ? null : p.getProductListPerCustomer());
    setRef(stmt, i++, p == null ? null : p.getWearerEmployment());
    stmt.setDouble(i++, p == null ? 0 : p.getDeliveredQty());
    stmt.setDouble(i++, p == null ? 0 : p.getInventoryQty());
    stmt.setDouble(i++, p == null ? 0 : p.getReplacementPrice());
    stmt.setInt(i++, p == null ? 0 : p.getBillingMethod());
    stmt.setDate(i++, p == null ? null : p.getStartdate());
    stmt.setDate(i++, p == null ? null : p.getEnddate());
    // The various-only columns are treated the same way; TAXLINE is 1 only for a various line
    // marked as Vertex-generated, so tax sums and tax-line queries that test TAXLINE = 1 see only
    // such lines.
    InvoiceLineVarious v = il instanceof InvoiceLineVarious ? (InvoiceLineVarious) il : null;
    setRef(stmt, i++, v == null ? null : v.getSpecialCharge());
    stmt.setDouble(i++, v == null ? 0 : v.getPercentage());
    stmt.setDouble(i++, v == null ? 0 : v.getOverAmount());
    stmt.setDate(i++, v == null ? null : v.getTransactionDate());
    stmt.setInt(i++, v != null && v.isVertexGeneratedLine() ? 1 : 0);
    // A single timestamp is taken so that the row and the object get the same value.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    il.setSystemUserID(sysUserID);
    il.setTimestamp(now);
    return i;
  }

  /** A new line of the kind of the row (LINEKIND at column 4 of COLUMNS), read with the TYPE of its line type (a SELECT row). */
  static InvoiceLine readLine(ResultSet rs) throws SQLException {
    // LINEKIND sits at column 4 because the SELECT starts with COLUMNS; 'P' and 'V' give the
    // subclasses and any other value, NULL included, gives a plain InvoiceLine.
    String kind = rs.getString(4);
    InvoiceLine il = "P".equals(kind) ? new InvoiceLineProduct() : "V".equals(kind) ? new InvoiceLineVarious() : new InvoiceLine();
    // read returns 43, the column just after TIMESTAMP, which SELECT fills with the line type's
    // TYPE.
    int i = read(rs, il, 1);
    // A line without a type has nowhere to put TYPE, so that column is ignored.
    if (il.getInvoiceLineType() != null) {
      il.getInvoiceLineType().setType(rs.getInt(i));
    }
    return il;
  }

  /** The details of a loaded line: its invoice line type with the type's descriptions. */
  @Override
  public void loadDetails(InvoiceLine il) throws ServerArchipelException {
    // Replaces the stub type that read built, which holds only an ID, with a fully loaded type
    // through the line-type delegate fetched from the bean container.
    if (il.getInvoiceLineType() != null) {
      obvatia.bl.Main.getBean(IPDInvoiceLineType.class).load(il.getInvoiceLineType());
    }
  }

  /**
   * Reads from any start index, for queries that embed these columns in a wider select; TYPE is
   * not read here, and the product and various fields are filled only when the object passed in is
   * of that subclass.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, InvoiceLine il, int startIndex) throws SQLException {
    return read(rs, il, startIndex);
  }

  private static int read(ResultSet rs, InvoiceLine il, int i) throws SQLException {
    // Every reference column becomes a stub holding only its ID when above 0 and null otherwise; a
    // NULL column reads as 0 through getLong, so it also gives null.
    il.setID(rs.getLong(i++));
    long ihID = rs.getLong(i++);
    il.setInvoiceHeader(ihID > 0 ? new InvoiceHeader(ihID) : null);
    il.setLineNumber(rs.getInt(i++));
    // LINEKIND is skipped because the caller has already chosen the object's class from it.
    i++; // LINEKIND
    long typeID = rs.getLong(i++);
    il.setInvoiceLineType(typeID > 0 ? new InvoiceLineType(typeID) : null);
    il.setInvoiceLineSubType(rs.getLong(i++));
    il.setCode(rs.getString(i++));
    il.setDescription(rs.getString(i++));
    il.setAmount(rs.getDouble(i++));
    il.setPrice(rs.getDouble(i++));
    il.setBilledQty(rs.getDouble(i++));
    il.setAdjustmentAmount(rs.getDouble(i++));
    il.setAdjustmentBilledQty(rs.getDouble(i++));
    il.setDiscountPercentage(rs.getDouble(i++));
    il.setDeliveryDate(rs.getDate(i++));
    il.setRemark(rs.getString(i++));
    il.setService(rs.getInt(i++));
    long taxGroupID = rs.getLong(i++);
    il.setTaxGroup(taxGroupID > 0 ? new TaxGroup(taxGroupID) : null);
    il.setTaxType(rs.getDouble(i++));
    long tgID = rs.getLong(i++);
    il.setTurnoverGroup(tgID > 0 ? new TurnoverGroup(tgID) : null);
    long buID = rs.getLong(i++);
    il.setProcessingBusinessUnit(buID > 0 ? new BusinessUnit(buID) : null);
    long ccID = rs.getLong(i++);
    il.setCostCenter(ccID > 0 ? new CostCenter(ccID) : null);
    // EXTEND is true only for 'Y', and GENERATED only for 1; any other stored value reads as
    // false.
    il.setExtend("Y".equals(rs.getString(i++)));
    il.setGenerated(rs.getInt(i++) == 1);
    if (il instanceof InvoiceLineProduct) {
      InvoiceLineProduct p = (InvoiceLineProduct) il;
      long v = rs.getLong(i++);
      p.setProduct(v > 0 ? new Product(v) : null);
      v = rs.getLong(i++);
      p.setSizeDefinition(v > 0 ? new SizeDefinition(v) : null);
      v = rs.getLong(i++);
      p.setFinishingMethod(v > 0 ? new FinishingMethod(v) : null);
      v = rs.getLong(i++);
      p.setProductListPerCustomer(v > 0 ? new ProductListPerCustomer(v) : null);
      v = rs.getLong(i++);
      p.setWearerEmployment(v > 0 ? new WearerEmployment(v) : null);
      p.setDeliveredQty(rs.getDouble(i++));
      p.setInventoryQty(rs.getDouble(i++));
      p.setReplacementPrice(rs.getDouble(i++));
      p.setBillingMethod(rs.getInt(i++));
      p.setStartdate(rs.getDate(i++));
      p.setEnddate(rs.getDate(i++));
    } else {
      // Skips the 11 product columns (PRODUCT_ID through ENDDATE) so the index stays aligned with
      // COLUMNS for non-product lines.
      i += 11;
    }
    if (il instanceof InvoiceLineVarious) {
      InvoiceLineVarious v = (InvoiceLineVarious) il;
      long scID = rs.getLong(i++);
      v.setSpecialCharge(scID > 0 ? new SpecialCharge(scID) : null);
      v.setPercentage(rs.getDouble(i++));
      v.setOverAmount(rs.getDouble(i++));
      v.setTransactionDate(rs.getDate(i++));
      v.setVertexGeneratedLine(rs.getInt(i++) == 1);
    } else {
      // Skips the 5 various columns (SPECIALCHARGE_ID through TAXLINE) the same way, so
      // SYSTEMUSER_ID is always read from column 41 when reading starts at 1.
      i += 5;
    }
    il.setSystemUserID(rs.getLong(i++));
    il.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /**
   * The where argument is appended straight after SELECT, so it must begin with "where" and may
   * add its own order by; each row becomes the subclass its LINEKIND names.
   */
  private ArrayList<InvoiceLine> lines(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, PDInvoiceLine::readLine, params);
  }

  /** The lines of the invoice by line number. */
  static ArrayList<InvoiceLine> getInvoiceLinesOfHeader(long invoiceHeaderID) throws ServerArchipelException {
    // Static so that other delegates can read a header's lines without an instance; order by
    // LINENUMBER gives the printed line order.
    return rows(SELECT + "where INVOICEHEADER_ID = ? order by LINENUMBER", PDInvoiceLine::readLine, invoiceHeaderID);
  }

  @Override
  public ArrayList<InvoiceLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // A null where from the criteria means no filter at all, so every line in the table is read,
    // sorted by header and then by line number.
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by INVOICEHEADER_ID, LINENUMBER", sc, PDInvoiceLine::readLine);
  }

  /** sum(expression) over the lines that the criteria select. */
  private double sum(String expression, SelectionCriteria sc) throws ServerArchipelException {
    // The expression is pasted into the SQL text, so only the fixed expressions passed by this
    // class belong here; criteria values are bound from parameter 1.
    String where = getSQLWhere(sc);
    Connection con = Transaction.getConnection();
    try (PreparedStatement stmt = con.prepareStatement("select nvl(sum(" + expression + "), 0) from INVOICELINE"
        + (where == null ? "" : " where " + where))) {
      if (where != null) {
        doBindVariables(1, stmt, sc);
      }
      try (ResultSet rs = stmt.executeQuery()) {
        // nvl turns an empty selection into 0, so an invoice without matching lines sums to 0
        // rather than NULL.
        return rs.next() ? rs.getDouble(1) : 0;
      }
    } catch (SQLException e) {
      // On an SQL error the exception handler is called and 0 is returned, so a caller cannot tell
      // a failure from an empty sum.
      ExceptionHandlerServer.handle(e);
      return 0;
    }
  }

  @Override
  /** The number for a new line of the invoice: one above the highest line number from lineType to subType (its callers pass 0-8000). */
  public int getMaxLineNumber(long invoiceHeaderId, int lineType, int subType) throws ServerArchipelException {
    return firstRow("select nvl(max(LINENUMBER), 0) + 1 from INVOICELINE where INVOICEHEADER_ID = ? and LINENUMBER between ? and ?", rs -> rs.getInt(1),
        invoiceHeaderId, lineType, subType);
  }

  @Override
  public InvoiceLineType getInvoiceLineTypeForInvoiceLine(long invoiceLineId) throws ServerArchipelException {
    // Reads only the type id and returns a stub holding it; a missing line or a NULL type gives
    // null.
    long typeID = id("select INVOICELINETYPE_ID from INVOICELINE where INVOICELINE_ID = ?", invoiceLineId);
    return typeID > 0 ? new InvoiceLineType(typeID) : null;
  }

  @Override
  public double getSumOfInvoiceLineAmounts(SelectionCriteria criteria) throws ServerArchipelException {
    // Sums AMOUNT alone, ignoring adjustments, and includes tax lines when the criteria do not
    // exclude them.
    return sum("AMOUNT", criteria);
  }

  @Override
  public void updateAmount(long idLigne, double amount) throws ServerArchipelException {
    // Changes only the row; an InvoiceLine object already in memory keeps its old amount and
    // timestamp.
    execute("update INVOICELINE set AMOUNT = ? where INVOICELINE_ID = ?", amount, idLigne);
  }

  @Override
  public void updateAmountForSpecialChargeInvoiceLine( InvoiceLineVarious invoiceLine, SpecialCharge specialCharge) throws ServerArchipelException {
    // An article count of 1 makes the amount equal the price in the non-percentage case.
    updateAmountForSpecialChargeInvoiceLine(invoiceLine, specialCharge, 1);
  }

  @Override
  public void updateAmountForSpecialChargeInvoiceLine( InvoiceLineVarious invoiceLine, SpecialCharge specialCharge, int articleCount) throws ServerArchipelException {
    // Without a price list the line's own price is used.
    updateAmountForSpecialChargeInvoiceLine(invoiceLine, specialCharge, articleCount, null, 0, false);
  }

  @Override
  public void updateAmountForSpecialChargeInvoiceLine( InvoiceLineVarious invoiceLine, SpecialCharge specialCharge, int articleCount, GenericSpecialChargePrice prices, long customerId, boolean forcePrice) throws ServerArchipelException {
    // a percentage charge takes its percentage of the invoice's other lines, else price times count
    double amount;
    // The base is every other line of the same invoice that is not a tax line (TAXLINE NULL or 0):
    // with other lines of 200 and 300 and a percentage of 10, the amount is 500 * 10 / 100 = 50,
    // while the count and price list are not used and PRICE is written back unchanged.
    if (invoiceLine.getPercentage() != 0) {
      double base = firstRow("select nvl(sum(AMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ? and INVOICELINE_ID <> ? "
          + "and nvl(TAXLINE, 0) = 0", rs -> rs.getDouble(1), id(invoiceLine.getInvoiceHeader()), invoiceLine.getID());
      amount = base * invoiceLine.getPercentage() / 100;
    } else {
      // A price list is used only when one is given and forcePrice is false: a listed price of 2.5
      // with a count of 4 gives 10, and the chosen price is kept on the line as well as in the
      // row.
      double price = forcePrice || prices == null ? invoiceLine.getPrice() : prices.getPrice();
      invoiceLine.setPrice(price);
      amount = price * articleCount;
    }
    // The object is updated before the row, so the caller holds the same amount, price and special
    // charge that the update writes; a null special charge is written as 0.
    invoiceLine.setAmount(amount);
    invoiceLine.setSpecialCharge(specialCharge);
    execute("update INVOICELINE set AMOUNT = ?, PRICE = ?, SPECIALCHARGE_ID = ? where INVOICELINE_ID = ?", amount,
        invoiceLine.getPrice(), id(specialCharge), invoiceLine.getID());
  }

  @Override
  public InvoiceLineVarious getSpecialChargeInvoiceLine(String specialChargeCode, long invoiceHeaderId) throws ServerArchipelException {
    // The charge is matched by code through SPECIALCHARGE; the query has no order by, so when
    // several various lines match, the one returned is the first the database yields.
    ArrayList<InvoiceLine> l = lines("where INVOICEHEADER_ID = ? and LINEKIND = 'V' and SPECIALCHARGE_ID in "
        + "(select SPECIALCHARGE_ID from SPECIALCHARGE where CODE = ?)", invoiceHeaderId, specialChargeCode);
    // The cast holds because LINEKIND 'V' makes readLine build an InvoiceLineVarious; null means
    // the invoice has no such line.
    return l.isEmpty() ? null : (InvoiceLineVarious) l.get(0);
  }

  @Override
  public ArrayList getSoilCountInvLines(long invoiceHeaderId) throws ServerArchipelException {
    // Only product lines with a delivered quantity other than 0, in line order.
    return lines("where INVOICEHEADER_ID = ? and LINEKIND = 'P' and DELIVEREDQTY <> 0 order by LINENUMBER", invoiceHeaderId);
  }

  @Override
  public double getSumOfAmountsOrAdjustments(long invoiceHeaderId) throws ServerArchipelException {
    // Adjustments are added per line with NULL counted as 0: a line of 100 with an adjustment of
    // -10 adds 90.
    return firstRow("select nvl(sum(AMOUNT + nvl(ADJUSTMENTAMOUNT, 0)), 0) from INVOICELINE where INVOICEHEADER_ID = ?", rs -> rs.getDouble(1),
        invoiceHeaderId);
  }

  @Override
  public double getSumOfAmountsOrAdjustments( SelectionCriteria criteria) throws ServerArchipelException {
    // Same per-line sum as the overload by header, over the lines that the criteria select.
    return sum("AMOUNT + nvl(ADJUSTMENTAMOUNT, 0)", criteria);
  }

  @Override
  public boolean shouldAddMinInvAmountLine(double minInvAmount, InvoiceLine invoiceLine, boolean isCustPaymentNone) throws ServerArchipelException {
    // a minimum-amount line is added when the invoice's lines stay below the minimum (never for customers without payment)
    if (isCustPaymentNone || minInvAmount <= 0) {
      // With a minimum of 50 and lines summing to 40 after adjustments the answer is true; a
      // minimum of 0 or less never asks for the line.
      return false;
    }
    return getSumOfAmountsOrAdjustments(id(invoiceLine.getInvoiceHeader())) < minInvAmount;
  }

  @Override
  public double getSumOfInvoiceLinePlusAdjustments(long invoiceHeaderId) throws ServerArchipelException {
    // Only positive adjustments count: adjustments of +5, -3 and +2 give 7, and the overload below
    // gives -3 for the same lines.
    return firstRow("select nvl(sum(ADJUSTMENTAMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ? and ADJUSTMENTAMOUNT > 0", rs -> rs.getDouble(1),
        invoiceHeaderId);
  }

  @Override
  public double getSumOfInvoiceLineMinusAdjustments(long invoiceHeaderId) throws ServerArchipelException {
    return firstRow("select nvl(sum(ADJUSTMENTAMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ? and ADJUSTMENTAMOUNT < 0", rs -> rs.getDouble(1),
        invoiceHeaderId);
  }

  @Override
  public ArrayList getCollection(SelectionCriteria criteria, boolean joinsWithActService) throws ServerArchipelException {
    // The extra flags do not change the query; every getCollection overload below returns what
    // getCollection(criteria) returns.
    return getCollection(criteria);
  }

  @Override
  public ArrayList getCollection(SelectionCriteria criteria, boolean joinsWithActService, boolean isMobilePhone, boolean getPOInfo) throws ServerArchipelException {
    return getCollection(criteria);
  }

  @Override
  public ArrayList getCollection(SelectionCriteria criteria, boolean joinsWithActService, boolean isMobilePhone, boolean getPOInfo, boolean readUncommited) throws ServerArchipelException {
    return getCollection(criteria);
  }

  @Override
  public ArrayList getCollection(SelectionCriteria criteria, boolean helpPlantNeeded, boolean isMobilePhone, boolean getPOInfo, boolean readUncommited, boolean invLineAdjNeeded) throws ServerArchipelException {
    return getCollection(criteria);
  }

  @Override
  public ArrayList getCollection(SelectionCriteria criteria, boolean helpPlantNeeded, boolean isMobilePhone, boolean getPOInfo, boolean readUncommited, boolean invLineAdjNeeded, boolean readOnlyJournal, boolean costCenterNeeded) throws ServerArchipelException {
    return getCollection(criteria);
  }

  @Override
  public void createCostCenterInvoiceLines(long invoiceHeaderId, List invoiceLinesForCostCenter) throws ServerArchipelException {
    // Each element must be a CostCenterInvoiceLine or the cast fails; each gets a fresh id from
    // the table sequence, which is also set on the object so the caller can refer to the stored
    // row.
    for (Object o : invoiceLinesForCostCenter) {
      CostCenterInvoiceLine l = (CostCenterInvoiceLine) o;
      long newID = getTableNextID(Transaction.getConnection(), "COSTCENTERINVOICELINE");
      l.setID(newID);
      // A missing cost centre is written as 0, while an invoice line id of 0 or less is written as
      // NULL.
      execute("insert into COSTCENTERINVOICELINE (COSTCENTERINVOICELINE_ID, INVOICEHEADER_ID, COSTCENTER_ID, AMOUNT, QUANTITY, "
          + "DELIVEREDQUANTITY, BILLEDQTY, YEAR, WEEK, INVOICELINE_ID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", newID, invoiceHeaderId,
          id(l.getCostCenter()), l.getAmount(), l.getQuantity(), l.getDeliveredQuantity(), l.getBilledQty(), l.getYear(), l.getWeek(),
          l.getInvoiceLineID() > 0 ? l.getInvoiceLineID() : null);
    }
  }

  @Override
  public void createCostCenterReport(long invoiceHeaderId, List invoiceLinesForCostReport) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.createCostCenterReport is not written yet");
  }

  @Override
  public void createInvoiceLineAddition(long invoiceHeaderId, ArrayList invoiceLinesForInvoiceLineAddition) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.createInvoiceLineAddition is not written yet");
  }

  @Override
  public ArrayList getCostCenterReports(long invoiceHeaderId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getCostCenterReports is not written yet");
  }

  @Override
  public ArrayList getInvoiceLinesAddition(long invoiceHeaderId) throws ServerArchipelException {
    // Returns the invoice's various lines (special charges) in line order.
    return lines("where INVOICEHEADER_ID = ? and LINEKIND = 'V' order by LINENUMBER", invoiceHeaderId);
  }

  @Override
  public ArrayList getCostCenterReportLines(long invoiceLineId) throws ServerArchipelException {
    // Reads COSTCENTERREPORT rows for one line; a cost centre id of 0 or NULL gives a null cost
    // centre.
    return rows("select COSTCENTER_ID, AMOUNT, QUANTITY from COSTCENTERREPORT where INVOICELINE_ID = ?", rs -> {
      CostCenterReport r = new CostCenterReport();
      r.setCostCenter(rs.getLong(1) > 0 ? new CostCenter(rs.getLong(1)) : null);
      r.setAmount(rs.getDouble(2));
      r.setQuantity(rs.getDouble(3));
      return r;
    }, invoiceLineId);
  }

  @Override
  public void deleteCostCenterInfo(long invoiceHeaderId) throws ServerArchipelException {
    // Removes the cost-centre rows of the whole invoice; the overload below removes only those of
    // one cost centre.
    execute("delete from COSTCENTERINVOICELINE where INVOICEHEADER_ID = ?", invoiceHeaderId);
  }

  @Override
  public void deleteCostCenterInfo(long invoiceHeaderId,long costCenter) throws ServerArchipelException {
    execute("delete from COSTCENTERINVOICELINE where INVOICEHEADER_ID = ? and COSTCENTER_ID = ?", invoiceHeaderId, costCenter);
  }

  @Override
  public CostCenter getCostCenter(long costCenterId) throws ServerArchipelException {
    // Builds a stub holding only the id, without reading the database; 0 or less gives null.
    return costCenterId > 0 ? new CostCenter(costCenterId) : null;
  }

  @Override
  public long updateAmountForTaxInvoiceLine(long invoiceLineId, double sumOfTotalAmountWithTaxes, double sumOfTax, double regionTaxPerc) throws ServerArchipelException {
    // the tax line carries the tax sum; its price is the region's tax percentage over the taxed total
    execute("update INVOICELINE set AMOUNT = ?, PRICE = ?, BILLEDQTY = ? where INVOICELINE_ID = ?", sumOfTax, regionTaxPerc,
        sumOfTotalAmountWithTaxes - sumOfTax, invoiceLineId);
    return invoiceLineId;
  }

  @Override
  public ArrayList processPossibleLossInvoiceLine(long invoiceLineId, Date billDate, int lineType, int lineSubType, boolean doBilnCredit) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.processPossibleLossInvoiceLine is not written yet");
  }

  @Override
  public ArrayList processLossInvoiceLine(long contractId, long custId, long articleId, long wearerId, long smId, Date billDate, double holdAmount, long cmpId, int isFixedPriceint, String text, int lineType, boolean doBilnCredit, boolean isPlpcLoss, long invneoId, InvoiceHeader iheader)throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.processLossInvoiceLine is not written yet");
  }

  @Override
  /**
   * Fills the line's amount per turnover group and business unit ("groupID||buID"): on customer level
   * (the last argument, as TurnoverGroupForInvoiceLineProcessing passes it) the split that the customer
   * defines for the line's product; without one, the whole amount under the turnover group that the
   * processing set on the line, in its processing business unit (-1 without).
   */
  public void fillCustomerTurnoverGroupForInvoiceLine( InvoiceLine invLine, Customer cust, Currency invoiceCurrency, boolean taxDefinitionUS, boolean customerLevel) throws ServerArchipelException {
    // The customer and currency are only dereferenced on the customer-level path for a product
    // line with a product.
    Map<String, Double> split = null;
    if (customerLevel && invLine instanceof InvoiceLineProduct && ((InvoiceLineProduct) invLine).getProduct() != null) {
      split = Main.getBean(IPDCustomerProductTogDef.class).getCustomerProductTogForInvoiceLine(cust.getID(),
          ((InvoiceLineProduct) invLine).getProduct().getID(), invoiceCurrency.getInvoiceAmountDecimals(), invLine);
    }
    // Falls back to the single entry when the customer split is missing or empty: turnover group
    // 7, no business unit and an amount of 80 give {"7||-1": 80.0}. Without a turnover group the
    // map stays as it was, null or empty, and is set that way.
    if ((split == null || split.isEmpty()) && invLine.getTurnoverGroup() != null) {
      split = new HashMap<>(1);
      split.put(invLine.getTurnoverGroup().getID() + "||" + (invLine.getProcessingBusinessUnit() != null ? invLine.getProcessingBusinessUnit().getID() : -1),
          invLine.getAmount());
    }
    invLine.setAmountPerCustomerTurnoverGroupAndBU(split);
  }

  @Override
  public List<String> getInvoiceLineCodeAndDescription( int lineSubtypeSpecialCharge, long specialChargeSubType, long invoiceHeaderId, long locationId, long articleId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getInvoiceLineCodeAndDescription is not written yet");
  }

  @Override
  public int getBilledAmountRentGenerated(long articleId, long costcenterId, long invoiceLineId, long invoiceHeaderId, Date invoiceDate, Date reqFromDate, boolean allowStartDate) throws ServerArchipelException {
    // Sums BILLEDQTY of lines for the same product on other invoices dated from reqFromDate to
    // invoiceDate, both included, leaving out the given line and header; a cost centre of 0
    // matches lines without one.
    return firstRow("select nvl(sum(IL.BILLEDQTY), 0) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = "
        + "IL.INVOICEHEADER_ID and IL.PRODUCT_ID = ? and nvl(IL.COSTCENTER_ID, 0) = ? and IL.INVOICELINE_ID <> ? and IL.INVOICEHEADER_ID <> ? "
        + "and IH.INVOICEDATE between ? and ?", rs -> rs.getInt(1), articleId, costcenterId, invoiceLineId, invoiceHeaderId, reqFromDate, invoiceDate);
  }

  @Override
  public HashMap<Integer, Integer> getBilledAmountRentGenerated(long articleId, long costcenterId, long invoiceLineId, long invoiceHeaderId, int quotationId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getBilledAmountRentGenerated is not written yet");
  }

  @Override
  public ArrayList getSpecChargeCodes(long invoiceHeaderId)throws ServerArchipelException {
    // Each special-charge code appears once, however many lines of the invoice carry it.
    return rows("select distinct SC.CODE from INVOICELINE IL, SPECIALCHARGE SC where SC.SPECIALCHARGE_ID = IL.SPECIALCHARGE_ID "
        + "and IL.INVOICEHEADER_ID = ?", rs -> rs.getString(1), invoiceHeaderId);
  }

  /**
   * The rent quantities (invoice line type 1, rent-stop lines of subtype 45 left out) billed to the customer on its invoices
   * dated in the period: one product line per product, size, finishing method and cost centre, with that cost centre's
   * summed quantity as its one cost-centre line.
   */
  public ArrayList<InvoiceLineProduct> getRentQuantitiesBilled(long customerID, Date fromDate, Date toDate) throws ServerArchipelException {
    return rows("select IL.PRODUCT_ID, IL.SIZEDEFINITION_ID, IL.FINISHINGMETHOD_ID, CCIL.COSTCENTER_ID, sum(CCIL.QUANTITY) "
        + "from INVOICELINE IL, COSTCENTERINVOICELINE CCIL, INVOICEHEADER IH, INVOICELINETYPE T where CCIL.INVOICELINE_ID = IL.INVOICELINE_ID "
        + "and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and T.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID and T.TYPE = 1 "
        + "and IL.INVOICELINESUBTYPE <> 45 and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEDATE between ? and ? "
        + "group by IL.PRODUCT_ID, IL.SIZEDEFINITION_ID, IL.FINISHINGMETHOD_ID, CCIL.COSTCENTER_ID", rs -> {
          // Unlike read, these ids are wrapped without a check for 0, so a NULL size or finishing
          // method in a group gives a stub with ID 0 rather than null.
          InvoiceLineProduct p = new InvoiceLineProduct();
          p.setProduct(new Product(rs.getLong(1)));
          p.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
          p.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
          CostCenterInvoiceLine l = new CostCenterInvoiceLine();
          l.setCostCenter(new CostCenter(rs.getLong(4)));
          l.setQuantity(rs.getDouble(5));
          // The list holds exactly one cost-centre line, since the grouping yields one row per
          // cost centre.
          p.setAllCostCenterInvoiceLines(java.util.List.of(l));
          return p;
        }, customerID, fromDate, toDate);
  }

  @Override
  public ArrayList<CostCenterInvoiceLine> getCostCenterInvoiceLines(long invoiceHeaderId) throws ServerArchipelException {
    // INVOICELINE_ID is not read back, so the returned lines carry no link to their invoice line.
    return rows("select COSTCENTERINVOICELINE_ID, COSTCENTER_ID, AMOUNT, QUANTITY, DELIVEREDQUANTITY, BILLEDQTY, YEAR, WEEK "
        + "from COSTCENTERINVOICELINE where INVOICEHEADER_ID = ? order by COSTCENTERINVOICELINE_ID", rs -> {
          CostCenterInvoiceLine l = new CostCenterInvoiceLine();
          l.setID(rs.getLong(1));
          l.setCostCenter(rs.getLong(2) > 0 ? new CostCenter(rs.getLong(2)) : null);
          l.setAmount(rs.getDouble(3));
          l.setQuantity(rs.getDouble(4));
          l.setDeliveredQuantity(rs.getDouble(5));
          l.setBilledQty(rs.getDouble(6));
          l.setYear(rs.getInt(7));
          l.setWeek(rs.getInt(8));
          return l;
        }, invoiceHeaderId);
  }

  @Override
  public long getCostCenterIdFromCostCenterInvoiceLines(long invoiceHeaderId) throws ServerArchipelException {
    // The smallest cost-centre id on the invoice; min over no rows is NULL, which getLong reads as
    // 0.
    return firstRow("select min(COSTCENTER_ID) from COSTCENTERINVOICELINE where INVOICEHEADER_ID = ?", rs -> rs.getLong(1), invoiceHeaderId);
  }

  @Override
  public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean helpPlantNeeded, boolean joinWithArticle ) throws ServerArchipelException {
    return getCollection(selectionCriteria);
  }

  @Override
  public ArrayList getLinesForEDIFaktSeeburger(InvoiceHeader iheader) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getLinesForEDIFaktSeeburger is not written yet");
  }

  @Override
  public InvoiceLineProduct getResidualLineForEDIFaktSeeburger(InvoiceHeader iheader) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getResidualLineForEDIFaktSeeburger is not written yet");
  }

  @Override
  public ArrayList getResValueLinesForEDIFaktSeeburger(InvoiceHeader iheader,long invoiceLineId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getResValueLinesForEDIFaktSeeburger is not written yet");
  }

  @Override
  public double getTaxPercForEDIFaktSeeburger(long invoiceHeaderId,Date startDate, Date endDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getTaxPercForEDIFaktSeeburger is not written yet");
  }

  @Override
  public ArrayList getLinesForEDIFaktRipplinger(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getLinesForEDIFaktRipplinger is not written yet");
  }

  @Override
  public ArrayList<Double> getAmountForTax(long invoiceHeaderId, int taxIndic, String taxCode) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getAmountForTax is not written yet");
  }

  @Override
  public double getAmountForStatesForTaxUS(long invoiceHeaderId, int taxIndic, long stateId, long countyId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getAmountForStatesForTaxUS is not written yet");
  }

  /**
   * Sums only non-tax lines whose tax group has the given code.
   */
  @Override
  public double getAmountForStatesForTaxEU(long invoiceHeaderId, String taxCodeDesc) throws ServerArchipelException {
    return firstRow("select nvl(sum(IL.AMOUNT), 0) from INVOICELINE IL, TAXGROUP TG where TG.TAXGROUP_ID = IL.TAXGROUP_ID "
        + "and IL.INVOICEHEADER_ID = ? and TG.CODE = ? and nvl(IL.TAXLINE, 0) = 0", rs -> rs.getDouble(1), invoiceHeaderId, taxCodeDesc);
  }

  @Override
  public double getDeliveryQtyForSoilTicketLine(long soilTicketLineId) throws ServerArchipelException {
    // A soil ticket line is tied to invoice lines through the ticket's invoice number and the
    // ticket line's invoice line number, so every invoice with that number adds to the sum.
    return firstRow("select nvl(sum(IL.DELIVEREDQTY), 0) from INVOICELINE IL, SOILTICKETLINE STL, SOILTICKET ST where "
        + "STL.SOILTICKETLINE_ID = ? and ST.SOILTICKET_ID = STL.SOILTICKET_ID and IL.INVOICEHEADER_ID in (select INVOICEHEADER_ID from INVOICEHEADER "
        + "where INVOICENUMBER = ST.INVOICENUMBER) and IL.LINENUMBER = STL.INVOICELINENUMBER", rs -> rs.getDouble(1), soilTicketLineId);
  }

  @Override
  public boolean hasUnSettledInvoiceLine(String orderNo) throws ServerArchipelException {
    // True when a line whose REMARK equals the order number sits on an invoice whose route control
    // has a settlement status below 2, a NULL status counting as 0.
    return firstRow("select 1 from INVOICELINE IL, INVOICEHEADER IH, ROUTECONTROL RC where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and RC.ROUTECONTROL_ID = IH.ROUTECONTROL_ID and nvl(RC.SETTLEMENTSTATUS, 0) < 2 and IL.REMARK = ?", rs -> Boolean.TRUE, orderNo) != null;
  }

  @Override
  public double getOverAmountForInvAmtDependentSpecialCharge(long invoiceHeaderId,String code) throws ServerArchipelException {
    // Sums OVERAMOUNT of the invoice's lines whose special charge has the given code; 0 when none
    // match.
    return firstRow("select nvl(sum(IL.OVERAMOUNT), 0) from INVOICELINE IL, SPECIALCHARGE SC where SC.SPECIALCHARGE_ID = "
        + "IL.SPECIALCHARGE_ID and IL.INVOICEHEADER_ID = ? and SC.CODE = ?", rs -> rs.getDouble(1), invoiceHeaderId, code);
  }

  @Override
  public CostCenterInvoiceLine getCostCenterInvoiceLine(long invoiceHeaderId, long costCenterId) throws ServerArchipelException {
    // Loads all of the invoice's cost-centre lines and returns the first with the cost centre, in
    // id order; null when none matches.
    for (CostCenterInvoiceLine l : getCostCenterInvoiceLines(invoiceHeaderId)) {
      if (l.getCostCenter() != null && l.getCostCenter().getID() == costCenterId) {
        return l;
      }
    }
    return null;
  }

  @Override
  public CostCenterReport getCostCenterReportLine(long invoiceHeaderId, long costCenterId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getCostCenterReportLine is not written yet");
  }

  @Override
  public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId, String taxCode, long costCenterId, int regTaxType, int language) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getSumAmountAndQtyForTaxAndCostCenter is not written yet");
  }

  @Override
  public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderId, String taxCode, long costCenterId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getSumAmountAndQtyForTaxAndCostCenter is not written yet");
  }

  @Override
  public ArrayList getLinesToRecordLostCustomer(long invoiceHeaderId) throws ServerArchipelException {
    // Product lines only, in line order.
    return lines("where INVOICEHEADER_ID = ? and LINEKIND = 'P' order by LINENUMBER", invoiceHeaderId);
  }

  @Override
  public ArrayList getLinesRotaformExport_NormalInvoice(long invoiceHeaderId, Language language)throws ServerArchipelException {
    // Same lines as getInvoiceLinesOfHeader, with each type loaded once.
    return withTypeDescriptions(getInvoiceLinesOfHeader(invoiceHeaderId));
  }

  /** The lines with their invoice line types loaded with the descriptions (once per type), as the export records print them. */
  private static ArrayList<InvoiceLine> withTypeDescriptions(ArrayList<InvoiceLine> lines) throws ServerArchipelException {
    // Types are cached by id so each distinct type is loaded once and lines of the same type share
    // one object: ten lines of two types cause two loads.
    IPDInvoiceLineType pdType = obvatia.bl.Main.getBean(IPDInvoiceLineType.class);
    Map<Long, InvoiceLineType> types = new HashMap<>();
    for (InvoiceLine il : lines) {
      if (il.getInvoiceLineType() != null) {
        InvoiceLineType type = types.get(il.getInvoiceLineType().getID());
        if (type == null) {
          type = il.getInvoiceLineType();
          pdType.load(type);
          types.put(type.getID(), type);
        }
        il.setInvoiceLineType(type);
      }
    }
    return lines;
  }

  @Override
  public ArrayList getLinesRotaformExport_Additions(long invoiceHeaderId) throws ServerArchipelException {
    // Various lines only, as the additions section of the export.
    return lines("where INVOICEHEADER_ID = ? and LINEKIND = 'V' order by LINENUMBER", invoiceHeaderId);
  }

  @Override
  public ArrayList getLinesRotaformExport_ConsInvoice(long invoiceHeaderId, Language language)throws ServerArchipelException {
    // Reads the lines of every invoice whose parent is the given consolidated invoice, grouped by
    // child invoice and then by line number.
    return withTypeDescriptions(lines("where INVOICEHEADER_ID in (select INVOICEHEADER_ID from INVOICEHEADER where PARENTINVOICEHEADER_ID = ?) "
        + "order by INVOICEHEADER_ID, LINENUMBER", invoiceHeaderId));
  }

  @Override
  public ArrayList getLinesRotaformExport_ConsInvoiceLayout3( long invoiceHeaderId, Language language) throws ServerArchipelException {
    return getLinesRotaformExport_ConsInvoice(invoiceHeaderId, language);
  }

  @Override
  public ArrayList getAllLinesForConsolidatedVolvoExport(long invoiceHeaderId) throws ServerArchipelException {
    // Non-tax lines (TAXLINE NULL or 0) of the consolidated invoice's child invoices.
    return lines("where INVOICEHEADER_ID in (select INVOICEHEADER_ID from INVOICEHEADER where PARENTINVOICEHEADER_ID = ?) and nvl(TAXLINE, 0) = 0 "
        + "order by INVOICEHEADER_ID, LINENUMBER", invoiceHeaderId);
  }

  @Override
  public ArrayList getAllLinesForVolvoExport(long invoiceHeaderId) throws ServerArchipelException {
    // Non-tax lines of one invoice; the next method returns the complementary tax lines, TAXLINE
    // 1.
    return lines("where INVOICEHEADER_ID = ? and nvl(TAXLINE, 0) = 0 order by LINENUMBER", invoiceHeaderId);
  }

  @Override
  public ArrayList getAllTaxLinesForVolvoExport(long invoiceHeaderId) throws ServerArchipelException {
    return lines("where INVOICEHEADER_ID = ? and TAXLINE = 1 order by LINENUMBER", invoiceHeaderId);
  }

  @Override
  public long getInvoiceLineForLossCharge(long invoiceHeaderId) throws ServerArchipelException {
    // sub type 3: loss charge
    return firstRow("select min(INVOICELINE_ID) from INVOICELINE where INVOICEHEADER_ID = ? and INVOICELINESUBTYPE = 3", rs -> rs.getLong(1),
        invoiceHeaderId);
  }

  @Override
  public ArrayList getInvoiceLinesCorrection(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // the lines of the earlier invoices of the same customer and period that this correction invoice corrects
    return lines("where INVOICEHEADER_ID in (select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ? "
        + "and INVOICEHEADER_ID <> ? and STARTDATE <= ? and ENDDATE >= ?) order by INVOICEHEADER_ID, LINENUMBER",
        id(invoiceHeader.getCustomer()), invoiceHeader.getID(), invoiceHeader.getEndDate(), invoiceHeader.getStartDate());
  }

  @Override
  public ArrayList getAllInvoiceLinesForStralforsExport(long invoiceHeaderId, long customerId, boolean isCustAcccounting, int productClassification, Language language, boolean sumAmount, boolean withAdditions)throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getAllInvoiceLinesForStralforsExport is not written yet");
  }

  @Override
  public ArrayList getAllInvoiceLinesForStralforsExport(long invoiceHeaderId, long wearerId, boolean imageCare, int recModel, Language language, boolean fromSmallCustList)throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getAllInvoiceLinesForStralforsExport is not written yet");
  }

  @Override
  public ArrayList getAllInvoiceLinesForStralforsExportCostReport(long invoiceHeaderId, long invoiceLineId, Language deliveryLanguage)throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getAllInvoiceLinesForStralforsExportCostReport is not written yet");
  }

  @Override
  public ArrayList getCummulatedInvoiceLineInfo(long invoiceHeaderId, Date billingDate)throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getCummulatedInvoiceLineInfo is not written yet");
  }

  @Override
  public ArrayList getCollectionSimple(SelectionCriteria selectivityCriteria)throws ServerArchipelException {
    return getCollection(selectivityCriteria);
  }

  @Override
  public long updateAmountForStatesTaxInvoiceLine( InvoiceLineVarious invoiceLine, double amount) throws ServerArchipelException {
    // Keeps the line's current adjustment amount.
    return updateAmountForStatesTaxInvoiceLine(invoiceLine, amount, invoiceLine.getAdjustmentAmount());
  }

  @Override
  public long updateAmountForStatesTaxInvoiceLine( InvoiceLineVarious invoiceLine, double amount, double adjAmt) throws ServerArchipelException {
    // Sets both values on the object before the update, so the caller's line matches the row;
    // returns the line's id.
    invoiceLine.setAmount(amount);
    invoiceLine.setAdjustmentAmount(adjAmt);
    execute("update INVOICELINE set AMOUNT = ?, ADJUSTMENTAMOUNT = ? where INVOICELINE_ID = ?", amount, adjAmt, invoiceLine.getID());
    return invoiceLine.getID();
  }

  @Override
  public void createInvoiceLineDetail( InvoiceLine invLine, ArrayList details) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.createInvoiceLineDetail is not written yet");
  }

  @Override
  public double getTotalInvoiceAmount(long invHeaderId) throws ServerArchipelException {
    // Sums AMOUNT over every line of the invoice, tax lines included, without adjustments.
    return firstRow("select nvl(sum(AMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ?", rs -> rs.getDouble(1), invHeaderId);
  }

  @Override
  public boolean isPlpcAlreadyInvoicedForImageCareInSameWeek(Date startDate, Date endDate, long wearerInventoryId, long articleId, long excludeInvoiceLineId, long excludeInvoiceHeaderId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.isPlpcAlreadyInvoicedForImageCareInSameWeek is not written yet");
  }

  @Override
  public CostCenter getFirstCostCenterInvLineForInvHeader(InvoiceHeader iheader) throws ServerArchipelException {
    // The cost centre with the smallest id among the invoice's cost-centre lines, as a stub; null
    // when the invoice has none.
    long id = getCostCenterIdFromCostCenterInvoiceLines(iheader.getID());
    return id > 0 ? new CostCenter(id) : null;
  }

  @Override
  public void updateCostCenterInvLines(long invoiceLineHeaderId, long costCenterId) throws ServerArchipelException {
    // Sets the cost centre on every line of the invoice, replacing any other.
    execute("update INVOICELINE set COSTCENTER_ID = ? where INVOICEHEADER_ID = ?", costCenterId, invoiceLineHeaderId);
  }

  @Override
  public String getInvoiceLineSubTypeDescription(long invLineId) throws ServerArchipelException {
    // The subtype description is looked up by the line's type and subtype number together.
    return firstRow("select S.DESCRIPTION from INVOICELINESUBTYPE S, INVOICELINE IL where IL.INVOICELINE_ID = ? "
        + "and S.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID and S.SUBTYPE = IL.INVOICELINESUBTYPE", rs -> rs.getString(1), invLineId);
  }

  @Override
  public void updateCreditInvoiceLine(long invLineId, long invLineCreditId) throws ServerArchipelException {
    // The line invLineCreditId, the credit, gets invLineId, the line it credits, so
    // isInvoiceLineCredited(invLineId) turns true.
    execute("update INVOICELINE set CREDITEDINVOICELINE_ID = ? where INVOICELINE_ID = ?", invLineId, invLineCreditId);
  }

  @Override
  public InvoiceLineProduct getInvoiceLineProductForAdjustInSettlement(long invoiceLineId) throws ServerArchipelException {
    // Null when the line does not exist or is not a product line.
    InvoiceLine l = getInvoiceLine(invoiceLineId);
    return l instanceof InvoiceLineProduct ? (InvoiceLineProduct) l : null;
  }

  @Override
  public boolean isInvoiceLineCredited(long invoiceLineId) throws ServerArchipelException {
    // True when any line points at the given line as the one it credits.
    return firstRow("select 1 from INVOICELINE where CREDITEDINVOICELINE_ID = ?", rs -> Boolean.TRUE, invoiceLineId) != null;
  }

  @Override
  public void createCostReportExtraInfo(long invoiceHeaderId, ArrayList invoiceLinesForCostReportExtraInfo) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.createCostReportExtraInfo is not written yet");
  }

  @Override
  public ArrayList getCostReportExtraInfoLines(long invoiceLineId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getCostReportExtraInfoLines is not written yet");
  }

  @Override
  public ArrayList getCollectionInvoiceLineExcessAmount(SelectionCriteria criteria) throws ServerArchipelException {
    return getCollection(criteria);
  }

  @Override
  public ArrayList getCollectionForClientRestExcessAmounts(SelectionCriteria criteria) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getCollectionForClientRestExcessAmounts is not written yet");
  }

  @Override
  /**
   * Marks the client invoice lines with an excess amount (their ids) as invoiced, once the excess
   * invoice line (invoiceLineID) that charges them is stored.
   */
  public void updateInvoiceLineExcessAmount(List invoiceLineExcessAmounts, long invoiceLineID) throws ServerArchipelException {
    for (Object o : invoiceLineExcessAmounts) {
      // Accepts either InvoiceLineExcessAmount objects or plain numeric ids; other element types
      // fail the cast.
      long id = o instanceof InvoiceLineExcessAmount ? ((InvoiceLineExcessAmount) o).getID() : ((Number) o).longValue();
      // Only rows with EXCESSAMOUNT = 1 change, so ids of other lines are passed over without
      // effect.
      execute("update INVOICELINE set EXCESSAMOUNTINVOICED = 1 where INVOICELINE_ID = ? and EXCESSAMOUNT = 1", id);
    }
  }

  @Override
  public InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(long invoiceLineId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getInvoiceLineExcessAmountDummy is not written yet");
  }

  @Override
  public ArrayList getWearerInventoriesToCreditLossChargeLine(long lineId,long inventoryId,long invoiceLineId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getWearerInventoriesToCreditLossChargeLine is not written yet");
  }

  @Override
  public void createInvoiceLineClientRents(long invoiceHeaderId,ArrayList invoiceLinesClientRents)throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.createInvoiceLineClientRents is not written yet");
  }

  @Override
  public void createInvoiceLineActivitiesPerProcBU(long invoiceHeaderId, List<InvoiceLineActivity> invoiceLineActivities) throws ServerArchipelException {
    // Each activity gets a fresh id from the table sequence; a missing business unit or cost
    // centre is written as 0.
    for (InvoiceLineActivity a : invoiceLineActivities) {
      execute("insert into INVOICELINEACTIVITY (INVOICELINEACTIVITY_ID, INVOICEHEADER_ID, PROCESSINGBUSINESSUNIT_ID, COSTCENTER_ID, "
          + "YEAR, WEEK, QUANTITY, AMOUNT) values (?, ?, ?, ?, ?, ?, ?, ?)", getTableNextID(Transaction.getConnection(), "INVOICELINEACTIVITY"),
          invoiceHeaderId, id(a.getProcessingBusinessUnit()), id(a.getCostCenter()), a.getYear(), a.getWeek(), a.getQuantity(), a.getAmount());
    }
  }

  @Override
  public int getDeliveredQtyForSoilTicketLine(long invoiceLineId) throws ServerArchipelException {
    // Reads DELIVEREDQTY of the invoice line with the given id as a whole number; a missing line
    // gives null here and therefore 0.
    Integer value = firstRow("select DELIVEREDQTY from INVOICELINE where INVOICELINE_ID = ?", rs -> rs.getInt(1), invoiceLineId);
    return value == null ? 0 : value;
  }

  @Override
  public void removeAllInvoiceLineAdjustments(long invoiceLineId)throws ServerArchipelException {
    // Clears both adjustment columns; the amount itself is left as it is.
    execute("update INVOICELINE set ADJUSTMENTAMOUNT = 0, ADJUSTMENTBILLEDQTY = 0 where INVOICELINE_ID = ?", invoiceLineId);
  }

  @Override
  public InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(long wearerArticleId, long wearerRegionId, long customerId, long contractId, int language) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getInvoiceLineProductTypeAutoReplacement is not written yet");
  }

  @Override
  public int getBilledAmountReplacementGenerated(long articleId, long costcenterId, long invoiceLineId, long invoiceHeaderId, int subType, Date invoiceDate, Date reqFromDate, boolean allowStartDate) throws ServerArchipelException {
    // Same sum as getBilledAmountRentGenerated, narrowed to lines of one subtype.
    return firstRow("select nvl(sum(IL.BILLEDQTY), 0) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = "
        + "IL.INVOICEHEADER_ID and IL.PRODUCT_ID = ? and nvl(IL.COSTCENTER_ID, 0) = ? and IL.INVOICELINE_ID <> ? and IL.INVOICEHEADER_ID <> ? "
        + "and IL.INVOICELINESUBTYPE = ? and IH.INVOICEDATE between ? and ?", rs -> rs.getInt(1), articleId, costcenterId, invoiceLineId, invoiceHeaderId, subType,
        reqFromDate, invoiceDate);
  }

  @Override
  public Date getLastInvoicedBillingDateForPLPC(long contractId,long articleId,long wearerInventoryId, long excludeInvoiceHeaderId)throws ServerArchipelException {
    // The latest period end already invoiced for the list, product and wearer on other invoices; a
    // wearer id of 0 matches lines without one, and with no match max gives null.
    return firstRow("select max(ENDDATE) from INVOICELINE where PRODUCTLISTPERCUSTOMER_ID = ? and PRODUCT_ID = ? "
        + "and nvl(WEAREREMPLOYMENT_ID, 0) = ? and INVOICEHEADER_ID <> ?", rs -> rs.getDate(1), contractId, articleId, wearerInventoryId, excludeInvoiceHeaderId);
  }

  @Override
  public boolean existsInvoiceLineForContractPOCustomer(long contractPO, long customerId) throws ServerArchipelException {
    // True when any line of the customer's invoices is tied to the contract PO.
    return firstRow("select 1 from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IL.CONTRACTPO_ID = ? and IH.DELTOCUSTOMER_LINK_ID = ?", rs -> Boolean.TRUE, contractPO, customerId) != null;
  }

  @Override
  public double getSumInvoiceLineAmountWithoutPO(long invoiceHeaderID)throws ServerArchipelException {
    // Lines without a contract PO; getAmountOfInvoiceLinesWithNoAttachedPO returns the same sum.
    return firstRow("select nvl(sum(AMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ? and CONTRACTPO_ID is null", rs -> rs.getDouble(1),
        invoiceHeaderID);
  }

  @Override
  public boolean existsInvoiceLineWithoutContractPO(long customerId,long costCenterId)throws ServerArchipelException {
    // A cost centre of 0 matches lines without a cost centre.
    return firstRow("select 1 from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = ? and nvl(IL.COSTCENTER_ID, 0) = ? and IL.CONTRACTPO_ID is null", rs -> Boolean.TRUE, customerId, costCenterId) != null;
  }

  @Override
  public boolean hasSpecialChargeLinePercForLoss(long invoiceHeaderId)throws ServerArchipelException {
    // True when the invoice has a various line with a percentage other than 0, that is a charge
    // computed from the other lines.
    return firstRow("select 1 from INVOICELINE where INVOICEHEADER_ID = ? and LINEKIND = 'V' and PERCENTAGE <> 0", rs -> Boolean.TRUE, invoiceHeaderId) != null;
  }

  @Override
  public long getWearerInventoryIdForInvoiceLine(long invoiceLineId) throws ServerArchipelException {
    // 0 both when the line does not exist and when it has no wearer, since getLong reads NULL as
    // 0.
    Long value = firstRow("select WEAREREMPLOYMENT_ID from INVOICELINE where INVOICELINE_ID = ?", rs -> rs.getLong(1), invoiceLineId);
    return value == null ? 0 : value;
  }

  @Override
  public void createInvoiceLineCurrency(long invoiceHeaderId, ArrayList idLignesCurrency) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.createInvoiceLineCurrency is not written yet");
  }

  @Override
  public void createInvoiceLineVariousCurrency(long invoiceHeaderId, List invoiceLinesForInvoiceLineVariousCurrency) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.createInvoiceLineVariousCurrency is not written yet");
  }

  @Override
  public List<DTOInvoiceLineRequest> getAllLinesForConsolidatedHUTaxExport(long invoiceHeaderId, long costCenterId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getAllLinesForConsolidatedHUTaxExport is not written yet");
  }

  @Override
  public List<DTOInvoiceLineRequest> getAllLinesForRegularInvoicesHUTaxExport(long invoiceHeaderId, long costCenterId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getAllLinesForRegularInvoicesHUTaxExport is not written yet");
  }

  @Override
  public List<DTOInvoiceLineRequest> getAllLinesForCreditedInvoicesHUTaxExport(long invoiceHeaderId, long costCenterId, long creditInvoiceHeaderId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getAllLinesForCreditedInvoicesHUTaxExport is not written yet");
  }

  @Override
  public double getInvoiceAmountForPO(long invoiceHeaderId, long contractId)throws ServerArchipelException {
    // Sums the invoice's lines tied to the given contract PO.
    return firstRow("select nvl(sum(AMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ? and CONTRACTPO_ID = ?", rs -> rs.getDouble(1), invoiceHeaderId,
        contractId);
  }

  @Override
  public void changeContractPO(long customerId, long contractFrom, long contractTo)throws ServerArchipelException {
    // Moves lines from one PO to another only on invoices of the given customer;
    // updateInvoiceLinesWithNewContractPO below does the same move for every customer.
    execute("update INVOICELINE set CONTRACTPO_ID = ? where CONTRACTPO_ID = ? and INVOICEHEADER_ID in (select INVOICEHEADER_ID "
        + "from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ?)", contractTo, contractFrom, customerId);
  }

  @Override
  public String getInvoiceLinesAndDescriptionConnectedToCPO(long contractPOId, long customerId)throws ServerArchipelException {
    StringBuilder sb = new StringBuilder();
    for (String line : rows("select IH.INVOICENUMBER, IL.LINENUMBER, IL.DESCRIPTION from INVOICELINE IL, INVOICEHEADER IH "
        + "where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and IL.CONTRACTPO_ID = ? and IH.DELTOCUSTOMER_LINK_ID = ? order by 1, 2",
        rs -> rs.getLong(1) + "/" + rs.getInt(2) + " " + (rs.getString(3) == null ? "" : rs.getString(3)), contractPOId, customerId)) {
      // Rows are joined by newlines with none before the first, so no match gives an empty string.
      sb.append(sb.length() == 0 ? "" : "\n").append(line);
    }
    return sb.toString();
  }

  @Override
  public double getAmountOfInvoiceLinesWithNoAttachedPO(long invoiceHeaderId)throws ServerArchipelException {
    return getSumInvoiceLineAmountWithoutPO(invoiceHeaderId);
  }

  @Override
  public List<DTOInvoiceVATSummary> getAllTaxLinesforHUTaxExport(long invoiceHeaderId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getAllTaxLinesforHUTaxExport is not written yet");
  }

  @Override
  public boolean existsReplacementInvoicedForCustomer(long customerId) throws ServerArchipelException {
    // sub type 2: replacement
    return firstRow("select 1 from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = ? and IL.INVOICELINESUBTYPE = 2", rs -> Boolean.TRUE, customerId) != null;
  }

  @Override
  public int sumOfDeliveredQtysForGarmentWash(long shopId, long articleId, long regionId, long supplierId, Date date, int wearerLifeForAutomaticWFlag)throws ServerArchipelException {
    // Matches lines of invoices whose customer link equals shopId, for the product, delivered on
    // exactly the given date.
    return firstRow("select nvl(sum(IL.DELIVEREDQTY), 0) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = "
        + "IL.INVOICEHEADER_ID and IH.DELTOCUSTOMER_LINK_ID = ? and IL.PRODUCT_ID = ? and IL.DELIVERYDATE = ?", rs -> rs.getInt(1), shopId, articleId, date);
  }

  @Override
  public void removeCreditInvoiceLineIDFromOriginalLines(long invoiceLineId)throws ServerArchipelException {
    // Clears the credited-line pointer on every line that points at the given line.
    execute("update INVOICELINE set CREDITEDINVOICELINE_ID = null where CREDITEDINVOICELINE_ID = ?", invoiceLineId);
  }

  @Override
  public void createInvoiceLineClients(long invoiceHeaderId, ArrayList invoiceLinesForClients) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.createInvoiceLineClients is not written yet");
  }

  @Override
  public Map<Date, Integer> countQuantitiesPerDeliveredDay(long billingArticleId, long smShopId, long customerId, long wearerInventoryId, Date startDate, Date endDate, long locationId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.countQuantitiesPerDeliveredDay is not written yet");
  }

  @Override
  public Map<InvoiceLineProduct, DTOLossChargesMonitor> getInvLinesForLossChargesMonitor(long customerId, long customerIdwithRP, long customerIdwithLP, long contractPOsId, long groupAdmin, boolean isLangTransformationNeeded)throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getInvLinesForLossChargesMonitor is not written yet");
  }

  @Override
  public boolean checkInvoiceLinkedToPo(long invHeaderId) throws ServerArchipelException {
    // True when any line of the invoice has a contract PO.
    return firstRow("select 1 from INVOICELINE where INVOICEHEADER_ID = ? and CONTRACTPO_ID is not null", rs -> Boolean.TRUE, invHeaderId) != null;
  }

  @Override
  public boolean isWeeklySpecialChargeAlreadyBilled(long invHeaderId, String specChargeCode, Date date, Date endDate) throws ServerArchipelException {
    // Looks for the charge code on other invoices of the same customer as the given invoice, with
    // a transaction date from date to endDate, both included.
    return firstRow("select 1 from INVOICELINE IL, INVOICEHEADER IH, SPECIALCHARGE SC where SC.SPECIALCHARGE_ID = IL.SPECIALCHARGE_ID and SC.CODE = ? "
        + "and IL.INVOICEHEADER_ID <> ? and IL.TRANSACTIONDATE between ? and ? and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = (select DELTOCUSTOMER_LINK_ID from INVOICEHEADER where INVOICEHEADER_ID = ?)", rs -> Boolean.TRUE,
        specChargeCode, invHeaderId, date, endDate, invHeaderId) != null;
  }

  @Override
  public InvoiceLine getInvoiceLine(long lineId) throws ServerArchipelException {
    // Null when no row has the id; otherwise the subclass that LINEKIND names.
    ArrayList<InvoiceLine> l = lines("where INVOICELINE_ID = ?", lineId);
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public double getRoundedAmount(double netPrice, double minAmountInvoice, int roundingMethod) throws ServerArchipelException {
    // rounding method 1: up to whole units, 2: to the nearest, else none; never below the minimum amount
    double amount = roundingMethod == 1 ? Math.ceil(netPrice) : roundingMethod == 2 ? Math.round(netPrice) : netPrice;
    return Math.max(amount, minAmountInvoice);
  }

  @Override
  public InvoiceLineVarious getInvoiceLineVariousForTeapps( long invoiceHeaderId, String chargeCode) throws ServerArchipelException {
    // Same lookup as getSpecialChargeInvoiceLine with the arguments swapped into its order.
    return getSpecialChargeInvoiceLine(chargeCode, invoiceHeaderId);
  }

  @Override
  public List<InvoiceLine> getInvoiceLinesForTeapps(long invoiceHeaderId) throws ServerArchipelException {
    List<InvoiceLine> lines = getInvoiceLinesOfHeader(invoiceHeaderId);
    // the e-invoice reads each line's tax group: its code (the VAT type) and rate
    for (InvoiceLine il : lines) {
      if (il.getTaxGroup() != null) {
        // The tax group read with the line is a stub holding only its id, so it is filled here
        // before the lines are returned.
        genericLoadInfo(il.getTaxGroup());
      }
    }
    return lines;
  }

  @Override
  public void loadFreedompayInvoiceItems(long invoiceHeaderId, List<Item> freedompayItems, boolean includeDetail, List<Long> wearerInventoryIds) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.loadFreedompayInvoiceItems is not written yet");
  }

  @Override
  public Date getInvoiceDateForCreditedLine(long invoiceLineId) throws ServerArchipelException {
    // The date of the invoice that holds the line this credit line credits; null when the line
    // credits nothing.
    return firstRow("select IH.INVOICEDATE from INVOICEHEADER IH, INVOICELINE IL where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IL.INVOICELINE_ID = (select CREDITEDINVOICELINE_ID from INVOICELINE where INVOICELINE_ID = ?)", rs -> rs.getDate(1), invoiceLineId);
  }

  @Override
  public List<TaxLinesInVertexDTO> getDataForTaxLinesInVertex(long invoiceHeaderId) throws ServerArchipelException {
    // One DTO per INVOICELINETAX row, so a line taxed in several jurisdiction layers appears once
    // per layer, in line order and then in layer order.
    return rows("select IL.AMOUNT, T.JURISDICTIONLAYER, T.AMOUNT, T.PERCENTAGE, IL.TAXTYPE from INVOICELINE IL, INVOICELINETAX T "
        + "where T.INVOICELINE_ID = IL.INVOICELINE_ID and IL.INVOICEHEADER_ID = ? order by IL.LINENUMBER, T.JURISDICTIONLAYER", rs -> {
          TaxLinesInVertexDTO d = new TaxLinesInVertexDTO();
          d.setInvoiceLineAmount(rs.getDouble(1));
          d.setJurisdictionLayer(rs.getInt(2));
          d.setTaxAmount(rs.getDouble(3));
          d.setTaxPercentage(rs.getDouble(4));
          d.setTaxType(rs.getDouble(5));
          return d;
        }, invoiceHeaderId);
  }

  @Override
  public void deleteTaxLinesForInvoiceHeader(long invoiceHeaderId) throws ServerArchipelException {
    // Removes the tax rows of every line of the invoice before the tax lines themselves, so no
    // INVOICELINETAX row is left pointing at a deleted line.
    execute("delete from INVOICELINETAX where INVOICELINE_ID in (select INVOICELINE_ID from INVOICELINE where INVOICEHEADER_ID = ?)",
        invoiceHeaderId);
    // Only lines with TAXLINE 1 are removed; ordinary lines stay and keep their amounts.
    execute("delete from INVOICELINE where INVOICEHEADER_ID = ? and TAXLINE = 1", invoiceHeaderId);
  }

  @Override
  public double getSumOfTaxAmounts(SelectionCriteria criteria) throws ServerArchipelException {
    // Counts AMOUNT only for tax lines, so lines of 100 and 50 with a tax line of 31.5 sum to
    // 31.5.
    return sum("case when TAXLINE = 1 then AMOUNT else 0 end", criteria);
  }

  @Override
  public double getSumOfTaxAmounts(long creditedInvoiceHeaderId, List<Long> creditInvoiceHeaderLinesSet) throws ServerArchipelException {
    // An empty id list returns 0 without a query, since an "in" list with no marks would not be
    // valid SQL.
    if (creditInvoiceHeaderLinesSet.isEmpty()) {
      return 0;
    }
    // The header id binds first and the line ids follow in list order, matching the marks added
    // after "in".
    ArrayList<Object> params = new ArrayList<>();
    params.add(creditedInvoiceHeaderId);
    params.addAll(creditInvoiceHeaderLinesSet);
    return firstRow("select nvl(sum(AMOUNT), 0) from INVOICELINE where INVOICEHEADER_ID = ? and TAXLINE = 1 and CREDITEDINVOICELINE_ID in "
        + addMarksInSQLStatement(creditInvoiceHeaderLinesSet.size()), rs -> rs.getDouble(1), params.toArray());
  }

  @Override
  public void storeTaxGroupAndType(InvoiceLine invoiceLine) throws ServerArchipelException {
    // A missing tax group, id 0, is stored as NULL rather than 0; the tax type is written as is.
    execute("update INVOICELINE set TAXGROUP_ID = ?, TAXTYPE = ? where INVOICELINE_ID = ?", id(invoiceLine.getTaxGroup()) > 0
        ? id(invoiceLine.getTaxGroup()) : null, invoiceLine.getTaxType(), invoiceLine.getID());
  }

  @Override
  public InvoiceLineExtraInfo getInvoiceLineExtraInfoTaxAndCombinedTax(long invoiceLineId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDInvoiceLine.getInvoiceLineExtraInfoTaxAndCombinedTax is not written yet");
  }

  @Override
  public long getOriginalInvoiceLineForCreditedLine(long invoiceLineId) throws ServerArchipelException {
    // 0 when the line does not exist or credits no line.
    Long value = firstRow("select CREDITEDINVOICELINE_ID from INVOICELINE where INVOICELINE_ID = ?", rs -> rs.getLong(1), invoiceLineId);
    return value == null ? 0 : value;
  }

  @Override
  public void updateInvoiceLinesWithNewContractPO(long contractPOId,long lastSelectedPO) throws ServerArchipelException {
    // Moves every line from the old PO to the new one, across all customers.
    execute("update INVOICELINE set CONTRACTPO_ID = ? where CONTRACTPO_ID = ?", contractPOId, lastSelectedPO);
  }

}
