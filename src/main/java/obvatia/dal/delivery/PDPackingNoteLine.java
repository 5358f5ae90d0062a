/*
 * Maps PackingNoteLine objects to PACKINGNOTELINE rows and answers the line queries that other
 * delivery and invoicing code calls. The constructor fills the inherited SQL strings. Their column
 * order must match setFields, bindFields and readDataIntoObject position by position, and
 * bindFields appends the last-change user and time after the fields that setFields binds. Most
 * queries build a where clause and go through lines and selectPackingNoteLines, which read each
 * row with readDataIntoObject from column 1. Aggregate queries go through the Object[] rows helper
 * instead. After a line is inserted, actionsAfterCreatePO writes its per-scheme split rows.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the lines of the delivery notes (PACKINGNOTELINE) and the line queries of loans, bulk packing and invoicing.
 */
@Repository
@Scope("prototype")
public class PDPackingNoteLine extends PersistenceDelegate<PackingNoteLine> implements IPDPackingNoteLine {

  /**
   * TABLE_FIELDS, CREATE and LOAD list the same 38 columns in one order, starting with the id and
   * ending with the creation pair and the last-change pair. readDataIntoObject reads them in
   * exactly that order, so a new column must go in the same place in every string and in both the
   * bind and the read methods.
   */
  public PDPackingNoteLine() {
    TABLE_FIELDS = "PACKINGNOTELINE_ID, ADJUSTMENTREASON_ID, AMOUNT, AUTOREPLACEMENTQTY, BUNDLEQTY, CUSTOMCODE, CUSTOMDESC, DELIVEREDAMOUNT, DELIVEREDCOGQTY, DISCOUNT, FINISHINGMETHOD_ID, FREEOFCHARGEREASON_ID, INVOICEHEADER_ID, LOCATION, NOCHARGEACTIVESEASON, NOCHARGEFIRSTISSUE, NOCHARGEFIRSTISSUECOG, NOCHARGEPREVREJECTED, NOCHARGEPREVSHORTAGE, NODELIVERYAMOUNT, ORIGIN, PACKINGNOTE_ID, PACKINGSEQUENCE, PRODUCT_ID, PUTUPTYPE, REPLACEMENTQTY, SCANNEDBUNDLES, SIZEDEFINITION_ID, STANDARDAMOUNT, TAXGROUPCODE, TAXPERCENTAGE, TOBEDELIVEREDAMOUNT, UPDATERENTQTY, VARIATIONAMOUNT, CREATIONSYSTEMUSER_ID, CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "PACKINGNOTELINE";
    CREATE = "insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, ADJUSTMENTREASON_ID, AMOUNT, AUTOREPLACEMENTQTY, BUNDLEQTY, CUSTOMCODE, CUSTOMDESC, DELIVEREDAMOUNT, DELIVEREDCOGQTY, DISCOUNT, FINISHINGMETHOD_ID, FREEOFCHARGEREASON_ID, INVOICEHEADER_ID, LOCATION, NOCHARGEACTIVESEASON, NOCHARGEFIRSTISSUE, NOCHARGEFIRSTISSUECOG, NOCHARGEPREVREJECTED, NOCHARGEPREVSHORTAGE, NODELIVERYAMOUNT, ORIGIN, PACKINGNOTE_ID, PACKINGSEQUENCE, PRODUCT_ID, PUTUPTYPE, REPLACEMENTQTY, SCANNEDBUNDLES, SIZEDEFINITION_ID, STANDARDAMOUNT, TAXGROUPCODE, TAXPERCENTAGE, TOBEDELIVEREDAMOUNT, UPDATERENTQTY, VARIATIONAMOUNT, CREATIONSYSTEMUSER_ID, CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select PACKINGNOTELINE_ID, ADJUSTMENTREASON_ID, AMOUNT, AUTOREPLACEMENTQTY, BUNDLEQTY, CUSTOMCODE, CUSTOMDESC, DELIVEREDAMOUNT, DELIVEREDCOGQTY, DISCOUNT, FINISHINGMETHOD_ID, FREEOFCHARGEREASON_ID, INVOICEHEADER_ID, LOCATION, NOCHARGEACTIVESEASON, NOCHARGEFIRSTISSUE, NOCHARGEFIRSTISSUECOG, NOCHARGEPREVREJECTED, NOCHARGEPREVSHORTAGE, NODELIVERYAMOUNT, ORIGIN, PACKINGNOTE_ID, PACKINGSEQUENCE, PRODUCT_ID, PUTUPTYPE, REPLACEMENTQTY, SCANNEDBUNDLES, SIZEDEFINITION_ID, STANDARDAMOUNT, TAXGROUPCODE, TAXPERCENTAGE, TOBEDELIVEREDAMOUNT, UPDATERENTQTY, VARIATIONAMOUNT, CREATIONSYSTEMUSER_ID, CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTELINE where PACKINGNOTELINE_ID = ?";
    // STORE lists the CREATE columns without the id, which moves to the where clause. setFields
    // plus bindFields cover exactly the 37 set columns, so the id is bound outside them: first for
    // CREATE and last here.
    STORE = "update PACKINGNOTELINE set ADJUSTMENTREASON_ID = ?, AMOUNT = ?, AUTOREPLACEMENTQTY = ?, BUNDLEQTY = ?, CUSTOMCODE = ?, CUSTOMDESC = ?, DELIVEREDAMOUNT = ?, DELIVEREDCOGQTY = ?, DISCOUNT = ?, FINISHINGMETHOD_ID = ?, FREEOFCHARGEREASON_ID = ?, INVOICEHEADER_ID = ?, LOCATION = ?, NOCHARGEACTIVESEASON = ?, NOCHARGEFIRSTISSUE = ?, NOCHARGEFIRSTISSUECOG = ?, NOCHARGEPREVREJECTED = ?, NOCHARGEPREVSHORTAGE = ?, NODELIVERYAMOUNT = ?, ORIGIN = ?, PACKINGNOTE_ID = ?, PACKINGSEQUENCE = ?, PRODUCT_ID = ?, PUTUPTYPE = ?, REPLACEMENTQTY = ?, SCANNEDBUNDLES = ?, SIZEDEFINITION_ID = ?, STANDARDAMOUNT = ?, TAXGROUPCODE = ?, TAXPERCENTAGE = ?, TOBEDELIVEREDAMOUNT = ?, UPDATERENTQTY = ?, VARIATIONAMOUNT = ?, CREATIONSYSTEMUSER_ID = ?, CREATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ?";
    REMOVE = "delete from PACKINGNOTELINE where PACKINGNOTELINE_ID = ?";
    // The for update clause locks the row for the running transaction while it returns the
    // last-change user and time, the pair that bindFields writes on every insert or update.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTELINE where PACKINGNOTELINE_ID = ? for update";
  }

  /**
   * The line's split over the delivery schemes (PackingNoteLinePerDelScheme, when set) is created with it; its delivered
   * amount fills the schemes in order up to their quantity to be delivered.
   */
  @Override
  protected void actionsAfterCreatePO(PackingNoteLine po) throws ServerArchipelException {
    // A line without a per-scheme split writes nothing more.
    if (po.getAllDeliverySchemes() == null) {
      return;
    }
    // delivered is shared out over the schemes in list order. With 7 delivered and schemes wanting
    // 5 and 4, the first gets 5 and the second gets min(2, 4) = 2; any later scheme gets 0. A
    // negative delivered amount gives 0 to every scheme through max, and any surplus left after
    // the last scheme is not stored anywhere.
    int delivered = po.getDeliveredAmount();
    for (Object o : po.getAllDeliverySchemes()) {
      obvatia.bl.delivery.PackingNoteLinePerDelScheme pnlpds = (obvatia.bl.delivery.PackingNoteLinePerDelScheme) o;
      // Each split row takes its id from the table's next id before the insert, so pnlpds holds
      // its new id afterwards.
      pnlpds.setID(getTableNextID("PACKINGNOTELINEPERDELSCHEME"));
      int deliveredQty = Math.max(0, Math.min(delivered, pnlpds.getToBeDeliveredQty()));
      delivered -= deliveredQty;
      // The user comes from getSysUserID and the time is taken per row, not from the line's own
      // bindFields values.
      execute("insert into PACKINGNOTELINEPERDELSCHEME (PACKINGNOTELINEPERDELSCHEME_ID, PACKINGNOTELINE_ID, DELIVERYSCHEME_ID, TOBEDELIVEREDQTY,"
          + " DELIVEREDQTY, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")", pnlpds.getID(), po.getID(), pnlpds.getDeliveryScheme(),
          pnlpds.getToBeDeliveredQty(), deliveredQty, getSysUserID(), new Timestamp(System.currentTimeMillis()));
    }
  }

  /**
   * Binds the line's fields from index, then the last-change user and the current time. It copies
   * both onto po so that the object matches the row just written, and it returns the next free
   * index for any further binds.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, PackingNoteLine po, long sysUserID, int index) throws SQLException {
    index = setFields(stmt, index, po);
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  /**
   * Each reference is bound as NULL when it is missing or when its id is zero or negative,
   * otherwise as its id. readDataIntoObject turns a NULL back into a null reference, so a
   * reference with id 0 does not survive a round trip as an object. CREATIONSYSTEMUSER_ID and
   * CREATIONTIMESTAMP are taken from po as they stand, unlike the last-change pair that bindFields
   * sets.
   */
  private static int setFields(PreparedStatement stmt, int index, PackingNoteLine po) throws SQLException {
    if (po.getAdjustmentReason() == null || po.getAdjustmentReason().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getAdjustmentReason().getID());
    stmt.setDouble(index++, po.getAmount());
    stmt.setDouble(index++, po.getAutoReplacementQty());
    stmt.setInt(index++, po.getBundleQty());
    stmt.setString(index++, po.getCustomCode());
    stmt.setString(index++, po.getCustomDesc());
    stmt.setInt(index++, po.getDeliveredAmount());
    stmt.setDouble(index++, po.getDeliveredCogQty());
    stmt.setDouble(index++, po.getDiscount());
    if (po.getFinishingMethod() == null || po.getFinishingMethod().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getFinishingMethod().getID());
    if (po.getFreeOfChargeReason() == null || po.getFreeOfChargeReason().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getFreeOfChargeReason().getID());
    if (po.getInvoiceHeader() == null || po.getInvoiceHeader().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getInvoiceHeader().getID());
    stmt.setString(index++, po.getLocation());
    stmt.setDouble(index++, po.getNoChargeActiveSeason());
    stmt.setDouble(index++, po.getNoChargeFirstIssue());
    stmt.setDouble(index++, po.getNoChargeFirstIssueCog());
    stmt.setDouble(index++, po.getNoChargePrevRejected());
    stmt.setDouble(index++, po.getNoChargePrevShortage());
    stmt.setDouble(index++, po.getNoDeliveryAmount());
    stmt.setInt(index++, po.getOrigin());
    if (po.getPackingNote() == null || po.getPackingNote().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getPackingNote().getID());
    stmt.setLong(index++, po.getPackingSequence());
    if (po.getProduct() == null || po.getProduct().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getProduct().getID());
    stmt.setInt(index++, po.getPutUpType());
    stmt.setDouble(index++, po.getReplacementQty());
    stmt.setInt(index++, po.getScannedBundles());
    if (po.getSizeDefinition() == null || po.getSizeDefinition().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getSizeDefinition().getID());
    stmt.setDouble(index++, po.getStandardAmount());
    stmt.setString(index++, po.getTaxGroupCode());
    stmt.setDouble(index++, po.getTaxPercentage());
    stmt.setInt(index++, po.getToBeDeliveredAmount());
    stmt.setDouble(index++, po.getUpdateRentQty());
    stmt.setInt(index++, po.getVariationAmount());
    stmt.setLong(index++, po.getCreationSystemUserId());
    stmt.setTimestamp(index++, po.getCreationTimestamp());
    return index;
  }

  /**
   * Reads the columns in TABLE_FIELDS order starting at startIndex and returns the index after the
   * last one, so a query can select further columns behind them. Each foreign key checks wasNull
   * after getLong, because getLong gives 0 for NULL. NULL becomes a null reference; any other id
   * becomes an object built from that id alone.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, PackingNoteLine po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    {
      long refID = rs.getLong(index++);
      po.setAdjustmentReason( rs.wasNull() ? null : new ReasonCode(refID));
    }
    po.setAmount(rs.getDouble(index++));
    po.setAutoReplacementQty(rs.getDouble(index++));
    po.setBundleQty(rs.getInt(index++));
    po.setCustomCode(rs.getString(index++));
    po.setCustomDesc(rs.getString(index++));
    po.setDeliveredAmount(rs.getInt(index++));
    po.setDeliveredCogQty(rs.getDouble(index++));
    po.setDiscount(rs.getDouble(index++));
    {
      long refID = rs.getLong(index++);
      po.setFinishingMethod( rs.wasNull() ? null : new FinishingMethod(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setFreeOfChargeReason( rs.wasNull() ? null : new ReasonCode(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setInvoiceHeader( rs.wasNull() ? null : new InvoiceHeader(refID));
    }
    po.setLocation(rs.getString(index++));
    po.setNoChargeActiveSeason(rs.getDouble(index++));
    po.setNoChargeFirstIssue(rs.getDouble(index++));
    po.setNoChargeFirstIssueCog(rs.getDouble(index++));
    po.setNoChargePrevRejected(rs.getDouble(index++));
    po.setNoChargePrevShortage(rs.getDouble(index++));
    po.setNoDeliveryAmount(rs.getDouble(index++));
    po.setOrigin(rs.getInt(index++));
    {
      long refID = rs.getLong(index++);
      po.setPackingNote( rs.wasNull() ? null : new PackingNote(refID));
    }
    po.setPackingSequence(rs.getLong(index++));
    {
      long refID = rs.getLong(index++);
      po.setProduct( rs.wasNull() ? null : new Product(refID));
    }
    po.setPutUpType(rs.getInt(index++));
    po.setReplacementQty(rs.getDouble(index++));
    po.setScannedBundles(rs.getInt(index++));
    {
      long refID = rs.getLong(index++);
      po.setSizeDefinition( rs.wasNull() ? null : new SizeDefinition(refID));
    }
    po.setStandardAmount(rs.getDouble(index++));
    po.setTaxGroupCode(rs.getString(index++));
    po.setTaxPercentage(rs.getDouble(index++));
    po.setToBeDeliveredAmount(rs.getInt(index++));
    po.setUpdateRentQty(rs.getDouble(index++));
    po.setVariationAmount(rs.getInt(index++));
    // A NULL creation user reads as 0, because getLong cannot return null.
    po.setCreationSystemUserId(rs.getLong(index++));
    po.setCreationTimestamp(rs.getTimestamp(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<PackingNoteLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // where 0 = 0 lets the criteria be appended with and whether or not there are any. Null
    // criteria or a blank clause select every line.
    String sql = "select " + TABLE_FIELDS + " from PACKINGNOTELINE where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    // Rows come grouped by note and, within a note, in packing sequence.
    sql += " order by PACKINGNOTE_ID, PACKINGSEQUENCE";
    return selectPackingNoteLines(sql, sc);
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<PackingNoteLine> selectPackingNoteLines(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    // The mapper always reads from column 1, so any column placed before TABLE_FIELDS in the sql
    // would shift every field.
    return rows(sql, sc, rs -> {
      PackingNoteLine po = new PackingNoteLine();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /**
   * Shorthand for a plain where clause, optionally ending in an order by, with positional params
   * and no criteria. The text is appended after where, so it must not start with one.
   */
  private ArrayList<PackingNoteLine> lines(String where, Object... params) throws ServerArchipelException {
    return selectPackingNoteLines("select " + TABLE_FIELDS + " from PACKINGNOTELINE where " + where, null, params);
  }

  /**
   * Turns each row into an array of its first columns values through getObject, so callers get
   * driver-typed numbers or null and convert them with num. Asking for more columns than the query
   * selects fails inside getObject.
   */
  private List<Object[]> rows(String sql, int columns, Object... params) throws ServerArchipelException {
    return rows(sql, rs -> {
      Object[] row = new Object[columns];
      for (int c = 0; c < columns; c++)
        row[c] = rs.getObject(c + 1);
      return row;
    }, params);
  }


  private static long num(Object o) {
    // null becomes 0, so an empty aggregate or a NULL key reads as 0.
    return o == null ? 0 : ((Number) o).longValue();
  }

  /** The ids of the objects (or the numbers) of list, to bind in an in list; -1 alone when it is empty. */
  private static List<Object> ids(List<?> list) {
    // Persistent objects give their id and other elements go through num, so a null element
    // becomes 0. The lone -1 keeps the size at least 1, so the in list never ends up empty, which
    // SQL does not accept.
    List<Object> values = new ArrayList<>();
    if (list != null)
      for (Object o : list)
        values.add(o instanceof obvatia.bl.PersistentObject ? ((obvatia.bl.PersistentObject) o).getID() : num(o));
    if (values.isEmpty())
      values.add(-1L);
    return values;
  }

  /** The line of the one-time product of the customer on the bulk-packing stop (ROUTECONTROLBULKPACKSTOP). */
  @Override
  public PackingNoteLine getPackingNoteLineForCustomerOneTimeProduct(long routeControlBulkPackingID) throws ServerArchipelException {
    // Of the ORIGIN 5 lines on the stop's note, the one with the lowest id is returned; null when
    // there is none.
    ArrayList<PackingNoteLine> list = lines("PACKINGNOTE_ID in (select PACKINGNOTE_ID from ROUTECONTROLBULKPACKSTOP where ROUTECONTROLBULKPACKSTOP_ID = ?)"
        + " and ORIGIN = 5 order by PACKINGNOTELINE_ID", routeControlBulkPackingID);
    return list.isEmpty() ? null : list.get(0);
  }

  /**
   * For a loan related to the customer's rent: the quantity of the product, size and finishing method
   * delivered on loan notes (origin 5) to the distribution point up to deliveryDate, the last
   * adjustment reason of those lines and the last note number; null when nothing was delivered.
   */
  @Override
  public ArrayList<Long> createRelatedLoan(Date deliveryDate, long distributionPointID, long customerID, long productID, long sizeDefinitionID,
      long finishingMethodID) throws ServerArchipelException {
    // Size and finishing ids of zero or less are sent as 0 to match coalesce(..., 0), so a line
    // without a size matches sizeDefinitionID 0 or -1 alike. The two max values come from the
    // matching lines independently, not necessarily from the same line. The result is [quantity,
    // reason id, note number], e.g. [12, 3, 1001], and a NULL max becomes 0 through num.
    List<Object[]> r = rows("select sum(L.DELIVEREDAMOUNT), max(L.ADJUSTMENTREASON_ID), max(P.NOTENUMBER) from PACKINGNOTELINE L, PACKINGNOTE P"
        + " where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID and P.ORIGIN = 5 and P.DELIVERYDATE <= ? and P.DISTRIBUTIONPOINT_ID = ? and P.CUSTOMER_ID = ?"
        + " and L.PRODUCT_ID = ? and coalesce(L.SIZEDEFINITION_ID, 0) = ? and coalesce(L.FINISHINGMETHOD_ID, 0) = ?", 3,
        deliveryDate, distributionPointID, customerID, productID, Math.max(0, sizeDefinitionID), Math.max(0, finishingMethodID));
    // The sum is NULL only when no line matches, so that case returns null rather than a list of
    // zeros.
    if (r.isEmpty() || r.get(0)[0] == null)
      return null;
    ArrayList<Long> data = new ArrayList<>();
    data.add(num(r.get(0)[0]));
    data.add(num(r.get(0)[1]));
    data.add(num(r.get(0)[2]));
    return data;
  }

  /**
   * For a loan not related to rent: the quantity of the product and size delivered on the note of the
   * invoice, and the id of that line; null when the note has no such line.
   */
  @Override
  public ArrayList createUnrelatedLoan(long packingNoteID, long invoiceHeaderID, Product product, SizeDefinition sizeDefinition) throws ServerArchipelException {
    // coalesce keeps the sum at 0, so the no-match test has to be on the max id, which is NULL
    // only when no line matches. A null sizeDefinition matches lines without a size. The result is
    // [quantity, highest matching line id], both as Long.
    List<Object[]> r = rows("select coalesce(sum(DELIVEREDAMOUNT), 0), max(PACKINGNOTELINE_ID) from PACKINGNOTELINE where PACKINGNOTE_ID = ? and PRODUCT_ID = ?"
        + " and coalesce(SIZEDEFINITION_ID, 0) = ?", 2, packingNoteID, product.getID(), sizeDefinition == null ? 0 : sizeDefinition.getID());
    if (r.isEmpty() || r.get(0)[1] == null)
      return null;
    ArrayList data = new ArrayList();
    data.add(Long.valueOf(num(r.get(0)[0])));
    data.add(Long.valueOf(num(r.get(0)[1])));
    return data;
  }

  @Override
  public void updatePackingNoteLineQuantitiesForBPA(long packingNoteLineID, int toBeDeliveredAmount, int deliveredAmount) throws ServerArchipelException {
    // Overwrites both quantities, plus the last-change user and time, on this one line. The
    // per-scheme rows are left as they are.
    execute("update PACKINGNOTELINE set TOBEDELIVEREDAMOUNT = ?, DELIVEREDAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ?",
        toBeDeliveredAmount, deliveredAmount, getSysUserID(), new Timestamp(System.currentTimeMillis()), packingNoteLineID);
  }

  /**
   * The lines of the sales orders' delivery notes (SALESNOTE_ID one of workOrders) that the sales-order
   * discount applies to; limited to deliveryNotesIDs when given, from fromDate and up to toDate when given.
   */
  @Override
  public List<PackingNoteLine> getPackingNoteLinesForSalesOrderDiscount(ArrayList<Long> workOrders, Date fromDate, Date toDate, List<Long> deliveryNotesIDs)
      throws ServerArchipelException {
    // The where text and params are built in step: the sales-note ids first, then the optional
    // dates in the order of their marks, then the optional note ids. Changing one side without the
    // other misbinds the statement. For example, two orders, a fromDate and one note bind as
    // order1, order2, fromDate, note1. A null or empty workOrders binds -1 through ids.
    List<Object> params = ids(workOrders);
    String sql = "PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTE where SALESNOTE_ID in " + addMarksInSQLStatement(params.size())
        + (fromDate != null ? " and DELIVERYDATE >= ?" : "") + (toDate != null ? " and DELIVERYDATE <= ?" : "") + ")";
    if (fromDate != null)
      params.add(fromDate);
    if (toDate != null)
      params.add(toDate);
    // A null or empty deliveryNotesIDs adds no filter at all, rather than matching nothing.
    if (deliveryNotesIDs != null && !deliveryNotesIDs.isEmpty()) {
      List<Object> notes = ids(deliveryNotesIDs);
      sql += " and PACKINGNOTE_ID in " + addMarksInSQLStatement(notes.size());
      params.addAll(notes);
    }
    return lines(sql + " order by PACKINGNOTE_ID, PACKINGSEQUENCE", params.toArray());
  }

  /** Links the lines of the invoiced sales-order garments (their PACKINGNOTELINE_ID in GARMENTSALESHISTORY) to the invoice. */
  @Override
  public void setLinesToInvoicedForSalesOrder(ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLinesInvoiced, InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // With nothing invoiced, no statement runs.
    if (gshForSalesOrderLinesInvoiced == null || gshForSalesOrderLinesInvoiced.isEmpty())
      return;
    List<Object> params = new ArrayList<>();
    // The invoice id is bound first, then the history ids, matching the order of the marks in the
    // update.
    params.add(invoiceHeader.getID());
    List<Object> histories = ids(gshForSalesOrderLinesInvoiced);
    params.addAll(histories);
    execute("update PACKINGNOTELINE set INVOICEHEADER_ID = ? where PACKINGNOTELINE_ID in (select PACKINGNOTELINE_ID from GARMENTSALESHISTORY"
        + " where GARMENTSALESHISTORY_ID in " + addMarksInSQLStatement(histories.size()) + ")", params.toArray());
  }

  /** Loads the lines of each delivery note into it (for invoicing). */
  @Override
  public void fillLinesToInvoice(ArrayList deliveryNotes) throws ServerArchipelException {
    if (deliveryNotes == null)
      return;
    // Each note costs one query. The lines are set on the note in packing sequence.
    for (Object o : deliveryNotes) {
      PackingNote pn = (PackingNote) o;
      pn.setAllPackingNoteLines(lines("PACKINGNOTE_ID = ? order by PACKINGSEQUENCE", pn.getID()));
    }
  }

  @Override
  public long getPackingNoteLine(long packingNoteID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
    PackingNoteLine pnl = getPackingNoteLineForBPA(packingNoteID, productID, sizeDefinitionID, finishingMethodID);
    // Returns 0 when no line matches, so callers test for 0, not null.
    return pnl == null ? 0 : pnl.getID();
  }

  @Override
  public PackingNoteLine getPackingNoteLineForBPA(long packingNoteID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
    // Several lines can match; the one with the lowest packing sequence, then the lowest id, is
    // returned. Ids of zero or less become 0, the value that coalesce gives a missing size or
    // finishing.
    ArrayList<PackingNoteLine> list = lines("PACKINGNOTE_ID = ? and PRODUCT_ID = ? and coalesce(SIZEDEFINITION_ID, 0) = ? and coalesce(FINISHINGMETHOD_ID, 0) = ?"
        + " order by PACKINGSEQUENCE, PACKINGNOTELINE_ID", packingNoteID, productID, Math.max(0, sizeDefinitionID), Math.max(0, finishingMethodID));
    return list.isEmpty() ? null : list.get(0);
  }

  @Override
  public PackingNoteLine getPackingNoteLineForCustomerLogoMatScan(long routeControlBulkPackStopID) throws ServerArchipelException {
    // The stop is joined to the notes with the same STOP_ID and to their lines with the stop's
    // product, size and finishing, where a missing size or finishing counts as 0. Ordering by note
    // id descending returns a line of the highest-id note, lowest sequence first.
    ArrayList<PackingNoteLine> list = lines("PACKINGNOTELINE_ID in (select L.PACKINGNOTELINE_ID from PACKINGNOTELINE L, PACKINGNOTE P, ROUTECONTROLBULKPACKSTOP S"
        + " where S.ROUTECONTROLBULKPACKSTOP_ID = ? and P.STOP_ID = S.STOP_ID and L.PACKINGNOTE_ID = P.PACKINGNOTE_ID and L.PRODUCT_ID = S.PRODUCT_LINK_ID"
        + " and coalesce(L.SIZEDEFINITION_ID, 0) = coalesce(S.SIZEDEFINITION_LINK_ID, 0) and coalesce(L.FINISHINGMETHOD_ID, 0) = coalesce(S.FINISHINGMETHOD_ID, 0))"
        + " order by PACKINGNOTE_ID desc, PACKINGSEQUENCE", routeControlBulkPackStopID);
    return list.isEmpty() ? null : list.get(0);
  }

  @Override
  public double getPackingNoteTotalWeight(long packingNoteID) throws ServerArchipelException {
    // Each line weighs its delivered quantity times the product-size theoretical weight, falling
    // back to the product's weight, then to 0. A line with a NULL size never matches PRODUCTSIZE,
    // so it uses the product weight. For example, 10 pieces at a size weight of 0.25 plus 4 pieces
    // of a product weighing 1.5 give 2.5 + 6.0 = 8.5. A note without lines sums to NULL and
    // returns 0.
    List<Object[]> r = rows("select sum(coalesce(L.DELIVEREDAMOUNT, 0) * coalesce((select max(PS.THEORETICALWEIGHT) from PRODUCTSIZE PS where PS.PRODUCT_ID = L.PRODUCT_ID"
        + " and PS.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID), P.THEORETICALWEIGHT, 0)) from PACKINGNOTELINE L join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID"
        + " where L.PACKINGNOTE_ID = ?", 1, packingNoteID);
    return r.isEmpty() || r.get(0)[0] == null ? 0 : ((Number) r.get(0)[0]).doubleValue();
  }

  @Override
  public int getSumOfToBeDeliveredAmountForPackingNoteID(long packingNoteID) throws ServerArchipelException {
    // coalesce makes a note without lines give 0, and the total is narrowed to int.
    List<Object[]> r = rows("select coalesce(sum(TOBEDELIVEREDAMOUNT), 0) from PACKINGNOTELINE where PACKINGNOTE_ID = ?", 1, packingNoteID);
    return r.isEmpty() ? 0 : (int) num(r.get(0)[0]);
  }

  @Override
  public boolean isPNLForCog(long packingNoteLineID) throws ServerArchipelException {
    // True only when the line exists and DELIVEREDCOGQTY is above 0; a line that does not exist
    // gives false.
    return !rows("select 1 from PACKINGNOTELINE where PACKINGNOTELINE_ID = ? and coalesce(DELIVEREDCOGQTY, 0) > 0", 1, packingNoteLineID).isEmpty();
  }

  @Override
  public boolean isPackingNoteEmpty(long packingNoteID) throws ServerArchipelException {
    // True when no line has a non-zero delivered amount, including a note with no lines at all; a
    // NULL amount counts as 0.
    return rows("select 1 from PACKINGNOTELINE where PACKINGNOTE_ID = ? and coalesce(DELIVEREDAMOUNT, 0) <> 0", 1, packingNoteID).isEmpty();
  }

  @Override
  public void updateDeliveredQty(boolean updateDeliveredAmount, int quantity, long packingNoteLineID, boolean addToCurrent) throws ServerArchipelException {
    // Only the column name goes into the SQL text, chosen from two fixed names, while quantity
    // stays a bind value. With addToCurrent, NULL counts as 0, so adding 3 to NULL stores 3;
    // otherwise the value is simply replaced.
    String column = updateDeliveredAmount ? "DELIVEREDAMOUNT" : "DELIVEREDCOGQTY";
    execute("update PACKINGNOTELINE set " + column + " = " + (addToCurrent ? "coalesce(" + column + ", 0) + ?" : "?")
        + ", SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ?", quantity, getSysUserID(), new Timestamp(System.currentTimeMillis()), packingNoteLineID);
  }
}
