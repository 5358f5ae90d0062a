package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.OutOfCirculationHistoryPerCustomer;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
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
 * Persists the out-of-circulation history (OUTOFCIRCULATIONHISTORY): garments of a wearer employment taken out of
 * circulation on a date (OUTOFCIRCDATE) for a reason, with the quantity, the amount charged per piece (the residual
 * value) and the status of the line, processed in a business unit; a line is charged to the customer (CUSTOMER_ID)
 * once (INVOICEHEADER_ID, INVOICEDBUSINESSUNIT_ID).
 */
@Repository
@Scope("prototype")
public class PDOutOfCirculationHistory extends PersistenceDelegate<OutOfCirculationHistory> implements IPDOutOfCirculationHistory {

  /**
   * Qualified with the OCH alias so queries joining PRODUCT, REASONCODE or WEARER stay
   * unambiguous; PRODUCT_ID exists in both OCH and P. CUSTOMER_ID and the invoice columns are left
   * out, so create and store never write them; setLinesToInvoiced writes the invoice ones.
   */
  private static final String COLUMNS = "OCH.OUTOFCIRCULATIONHISTORY_ID, OCH.OUTOFCIRCDATE, OCH.WEAREREMPLOYMENT_ID, OCH.DISTRIBUTIONPOINT_ID, OCH.PRODUCT_ID,"
      + " OCH.SIZEDEFINITION_ID, OCH.REASONCODE_ID, OCH.QUANTITY, OCH.AMOUNT, OCH.RESIDUALVALUE, OCH.STATUS, OCH.PROCESSBUSINESSUNIT_ID,"
      + " OCH.SYSTEMUSER_ID, OCH.TIMESTAMP";

  public PDOutOfCirculationHistory() {
    // The same 14 columns without the alias, as insert and update need them.
    TABLE_FIELDS = COLUMNS.replace("OCH.", "");
    ID_TABLE = "OUTOFCIRCULATIONHISTORY";
    // 14 placeholders. bindFields fills 13 of them, from OUTOFCIRCDATE to TIMESTAMP, and the id
    // takes the remaining one.
    CREATE = "insert into OUTOFCIRCULATIONHISTORY (" + TABLE_FIELDS + ") values (" + getParams(14) + ")";
    LOAD = "select " + COLUMNS + " from OUTOFCIRCULATIONHISTORY OCH where OCH.OUTOFCIRCULATIONHISTORY_ID = ?";
    // coalesce keeps a stored date, so the date that bindFields binds (today) only fills a missing
    // one. A line dated last week keeps that date when stored again.
    STORE = "update OUTOFCIRCULATIONHISTORY set OUTOFCIRCDATE = coalesce(OUTOFCIRCDATE, ?), WEAREREMPLOYMENT_ID = ?, DISTRIBUTIONPOINT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?,"
        + " REASONCODE_ID = ?, QUANTITY = ?, AMOUNT = ?, RESIDUALVALUE = ?, STATUS = ?, PROCESSBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
        + " where OUTOFCIRCULATIONHISTORY_ID = ?";
    REMOVE = "delete from OUTOFCIRCULATIONHISTORY where OUTOFCIRCULATIONHISTORY_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from OUTOFCIRCULATIONHISTORY where OUTOFCIRCULATIONHISTORY_ID = ? for update";
  }

  /** The out-of-circulation date is today for a new line (the BO keeps its week only). */
  @Override
  protected int bindFields(PreparedStatement stmt, OutOfCirculationHistory po, long sysUserID, int index) throws SQLException {
    // On store this date is used only where OUTOFCIRCDATE is null, because of the coalesce in
    // STORE.
    stmt.setDate(index++, new Date(System.currentTimeMillis()));
    setRef(stmt, index++, po.getWearerEmployment());
    setRef(stmt, index++, po.getDistributionPoint());
    setRef(stmt, index++, po.getProduct());
    setRef(stmt, index++, po.getSizeDefinition());
    setRef(stmt, index++, po.getReasonCode());
    stmt.setDouble(index++, po.getQuantity());
    stmt.setDouble(index++, po.getAmount());
    stmt.setDouble(index++, po.getResidualValue());
    stmt.setInt(index++, po.getStatus());
    setRef(stmt, index++, po.getProcessBusinessUnit());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, OutOfCirculationHistory po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    Date outOfCircDate = rs.getDate(index++);
    // Only the week number survives in the object; a null date gives a null week.
    po.setOutOfCircWeek(outOfCircDate == null ? null : Integer.valueOf(ABSDateUtils.getWeekNumber(outOfCircDate)));
    // optLong gives a negative value for a SQL NULL, which becomes a null reference.
    long refID = optLong(rs, index++);
    po.setWearerEmployment(refID < 0 ? null : new WearerEmployment(refID));
    refID = optLong(rs, index++);
    po.setDistributionPoint(refID < 0 ? null : new DistributionPoint(refID));
    refID = optLong(rs, index++);
    po.setProduct(refID < 0 ? null : new Product(refID));
    refID = optLong(rs, index++);
    po.setSizeDefinition(refID < 0 ? null : new SizeDefinition(refID));
    refID = optLong(rs, index++);
    po.setReasonCode(refID < 0 ? null : new ReasonCode(refID));
    po.setQuantity(rs.getDouble(index++));
    po.setAmount(rs.getDouble(index++));
    po.setResidualValue(rs.getDouble(index++));
    po.setStatus(rs.getInt(index++));
    refID = optLong(rs, index++);
    po.setProcessBusinessUnit(refID < 0 ? null : new BusinessUnit(refID));
    // SYSTEMUSER_ID and TIMESTAMP are stepped over, not read. The returned index is the first
    // column after COLUMNS (15 for a start of 1), where the Rotaform export reads its joined
    // columns.
    index += 2;
    return index;
  }

  /**
   * The lines of the customer processed in the business unit that are not charged yet, out of circulation from
   * fromDate (null: any) to toDate: without the lines of ignoredStatus (-1: none), of excludedIds, and only those of
   * includedIds when given.
   */
  private ArrayList<OutOfCirculationHistory> linesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, int ignoredStatus,
      List<?> excludedIds, List<?> includedIds) throws ServerArchipelException {
    // Only lines not yet on an invoice. toDate is always bound; only fromDate is optional.
    StringBuilder sql = new StringBuilder("select " + COLUMNS + " from OUTOFCIRCULATIONHISTORY OCH where OCH.CUSTOMER_ID = ? and OCH.PROCESSBUSINESSUNIT_ID = ?"
        + " and OCH.INVOICEHEADER_ID is null and OCH.OUTOFCIRCDATE <= ?");
    List<Object> params = new ArrayList<>();
    params.add(customer.getID());
    params.add(businessUnit.getID());
    params.add(toDate);
    if (fromDate != null) {
      sql.append(" and OCH.OUTOFCIRCDATE >= ?");
      params.add(fromDate);
    }
    if (ignoredStatus != -1) {
      // A null STATUS counts as 0; without the coalesce, NULL <> ? would drop those lines too.
      sql.append(" and coalesce(OCH.STATUS, 0) <> ?");
      params.add(ignoredStatus);
    }
    if (excludedIds != null && !excludedIds.isEmpty()) {
      // One bound id for each element of excludedIds, added to params in the same order.
      sql.append(" and not ").append(prepareConditionsForSqlInSplitted("OCH.OUTOFCIRCULATIONHISTORY_ID", excludedIds.size()));
      params.addAll(idsOf(excludedIds));
    }
    if (includedIds != null) {
      // An empty includedIds means no lines and skips the query. Only null means no restriction.
      if (includedIds.isEmpty())
        return new ArrayList<>();
      sql.append(" and ").append(prepareConditionsForSqlInSplitted("OCH.OUTOFCIRCULATIONHISTORY_ID", includedIds.size()));
      params.addAll(idsOf(includedIds));
    }
    // Ordered by date, with the id fixing the order of lines on the same date.
    sql.append(" order by OCH.OUTOFCIRCDATE, OCH.OUTOFCIRCULATIONHISTORY_ID");
    return rows(sql.toString(), rs -> {
      OutOfCirculationHistory och = new OutOfCirculationHistory();
      readDataIntoObject(rs, och, 1);
      return och;
    }, params.toArray());
  }

  /** The ids of a list of ids or of lines. */
  private static List<Long> idsOf(List<?> list) {
    List<Long> result = new ArrayList<>();
    for (Object o : list)
      result.add(o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue());
    return result;
  }

  /** The lines out of circulation in the period, without those of the status of a multi-read that was deleted and reversed. */
  @Override
  public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, int multiReadScanTypeDeleteAndReverseLastRead)
      throws ServerArchipelException {
    return linesToInvoice(businessUnit, customer, fromDate, toDate, multiReadScanTypeDeleteAndReverseLastRead, null, null);
  }

  /** The lines out of circulation up to the invoice date, without those of the status given (a sales order charges the same lines). */
  @Override
  public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date invoiceDate, int multiReadScanTypeDeleteAndReverseLastRead, boolean isSalesOrder)
      throws ServerArchipelException {
    // No lower bound: every uncharged line up to the invoice date.
    return linesToInvoice(businessUnit, customer, null, invoiceDate, multiReadScanTypeDeleteAndReverseLastRead, null, null);
  }

  /** The lines out of circulation up to toDate; they are added to allLinesToInvoice as well. */
  @Override
  public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date toDate, ArrayList allLinesToInvoice, boolean isSalesOrder)
      throws ServerArchipelException {
    // -1 applies no status filter.
    ArrayList<OutOfCirculationHistory> lines = linesToInvoice(businessUnit, customer, null, toDate, -1, null, null);
    if (allLinesToInvoice != null)
      allLinesToInvoice.addAll(lines);
    return lines;
  }

  @Override
  public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, ArrayList excludedIds) throws ServerArchipelException {
    return linesToInvoice(businessUnit, customer, fromDate, toDate, -1, excludedIds, null);
  }

  @Override
  public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, ArrayList excludedIds, ArrayList includedItems)
      throws ServerArchipelException {
    return linesToInvoice(businessUnit, customer, fromDate, toDate, -1, excludedIds, includedItems);
  }

  /** The lines of the period without those of the status ignored for residual value invoicing; added to allLinesToInvoice as well. */
  @Override
  public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, int multiReadScanTypeIgnoreAsResidValueInvoice,
      ArrayList allLinesToInvoice) throws ServerArchipelException {
    ArrayList<OutOfCirculationHistory> lines = linesToInvoice(businessUnit, customer, fromDate, toDate, multiReadScanTypeIgnoreAsResidValueInvoice, null, null);
    if (allLinesToInvoice != null)
      allLinesToInvoice.addAll(lines);
    return lines;
  }

  /** The lines are charged on the invoice: its header and its business unit. */
  @Override
  public void setLinesToInvoiced(List lines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // Nothing to charge; an empty list also writes nothing.
    if (lines == null)
      return;
    // -1 when the invoice has no business unit; any non-positive id is written as NULL below.
    long buID = invoiceHeader.getInvoiceBusinessUnit() != null ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1;
    // One timestamp for all lines of this call.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    for (Long id : idsOf(lines)) {
      execute("update OUTOFCIRCULATIONHISTORY set INVOICEHEADER_ID = ?, INVOICEDBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where OUTOFCIRCULATIONHISTORY_ID = ?",
          invoiceHeader.getID(), buID > 0 ? Long.valueOf(buID) : null, getSysUserID(), now, id);
    }
  }

  /**
   * The lines charged on the invoice (bu: the invoice header, as the Rotaform export passes it) for its residual value
   * appendix: with the reason's description, the product's description in the language and the wearer's name, by wearer
   * and product.
   */
  @Override
  public ArrayList getLinesRotaformExport_ResidValue(long bu, Language lang) throws ServerArchipelException {
    // The query has only one visible placeholder, so languageID must fill one inside the
    // description sub-select; it is bound before bu. -1 when no language is given.
    long languageID = lang == null ? -1 : lang.getID();
    return rows("select " + COLUMNS + ", RC.CODE, RC.DESCRIPTION, P.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT")
        + ", W.WEARER_ID, trim(W.FIRSTNAME || ' ' || W.NAME)"
        + " from OUTOFCIRCULATIONHISTORY OCH left join REASONCODE RC on RC.REASONCODE_ID = OCH.REASONCODE_ID left join PRODUCT P on P.PRODUCT_ID = OCH.PRODUCT_ID"
        + " left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = OCH.WEAREREMPLOYMENT_ID left join WEARER W on W.WEARER_ID = WE.WEARER_ID"
        + " where OCH.INVOICEHEADER_ID = ? order by W.NAME, W.FIRSTNAME, P.CODE, OCH.OUTOFCIRCDATE", rs -> {
      OutOfCirculationHistory och = new OutOfCirculationHistory();
      // i points past COLUMNS; the joined columns follow in order: RC.CODE, RC.DESCRIPTION,
      // P.CODE, product description, W.WEARER_ID, name.
      int i = readDataIntoObject(rs, och, 1);
      // Reuses the reference read from OCH, which carries the id. A line without a reason gets a
      // new object holding the left-joined values.
      ReasonCode reasonCode = och.getReasonCode() != null ? och.getReasonCode() : new ReasonCode();
      reasonCode.setCode(rs.getString(i++));
      reasonCode.addDescription(new DescriptionObject(' ', lang, rs.getString(i++)));
      och.setReasonCode(reasonCode);
      Product product = och.getProduct() != null ? och.getProduct() : new Product();
      product.setCode(rs.getString(i++));
      product.addDescription(new DescriptionObject(' ', lang, rs.getString(i++)));
      och.setProduct(product);
      Wearer wearer = new Wearer(rs.getLong(i++));
      // trim drops the separating space when FIRSTNAME is empty.
      wearer.setFullName(rs.getString(i++));
      WearerEmployment we = och.getWearerEmployment() != null ? och.getWearerEmployment() : new WearerEmployment();
      we.setWearer(wearer);
      och.setWearerEmployment(we);
      return och;
    }, languageID, bu);
  }

  @Override
  public PersistentObject getLastRecord(SelectionCriteria criteria) throws ServerArchipelException {
    throw new UnsupportedOperationException("getLastRecord is not written yet");
  }

  @Override
  public ArrayList getRestockingCollectionPerf(SelectionCriteria criteria) throws ServerArchipelException {
    throw new UnsupportedOperationException("getRestockingCollectionPerf is not written yet");
  }

  @Override
  public ArrayList getLinesStralforsExport_ResidValue(long bu, long p, Language lang, int scanType) throws ServerArchipelException {
    throw new UnsupportedOperationException("getLinesStralforsExport_ResidValue is not written yet");
  }

  @Override
  public List<OutOfCirculationHistoryPerCustomer> dynamicGetCollectionForCustomer(SelectionCriteria criteria) throws ServerArchipelException {
    throw new UnsupportedOperationException("dynamicGetCollectionForCustomer is not written yet");
  }
}
