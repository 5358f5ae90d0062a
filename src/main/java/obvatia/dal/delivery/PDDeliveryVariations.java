/*
 * Maps delivery variations to DELIVERYVARIATIONS rows and answers a few lookups over them. The
 * constructor builds its statements from COLUMNS, and bindFields writes the columns in that order.
 * readDataIntoObject reads them back with the id first, turning references into objects holding
 * only their id and Y/N flags into booleans. getDeliveryVariationID and
 * getDeliveryVariationsForIssuePool find not processed variations by point, product, size,
 * finishing method and date. getDeliveredQty and isNegativeDeliveryVariationLinkedToPN look at the
 * packing note a variation was taken into. The nullable size and finishing-method columns are
 * compared through coalesce with -1.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.delivery.DTODistributionPointProduct;
import obvatia.bl.delivery.DTOLockNotProcessedDeliveryVariations;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists the delivery variations (DELIVERYVARIATIONS): an amount of a product to deliver more (or,
 * negative, less) to a distribution point on a delivery date, with its origin and whether it is
 * processed (taken into a packing note).
 */
@Repository
@Scope("prototype")
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations {

  /**
   * Eighteen columns, in the order bindFields binds and readDataIntoObject reads them. A change
   * here must be made in both methods and in the placeholder count of CREATE.
   */
  private static final String COLUMNS = "DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, REASONCODE_ID, AMOUNT, DELIVERYDATE, ENDDATE,"
      + " ORIGIN, PROCESSED, FIXEDAMOUNT, ADDTOEXISTINGPN, UPDATERENTQTY, SOILCOUNTSUBTYPE, REFERENCE, PACKINGNOTE_ID, SYSTEMUSER_ID, TIMESTAMP";

  public PDDeliveryVariations() {
    ID_TABLE = "DELIVERYVARIATIONS";
    TABLE_FIELDS = "DELIVERYVARIATIONS_ID, " + COLUMNS;
    // Nineteen placeholders: the id plus the eighteen COLUMNS.
    CREATE = "insert into DELIVERYVARIATIONS (" + TABLE_FIELDS + ") values (" + getParams(19) + ")";
    // Each comma becomes " = ?,", giving "DISTRIBUTIONPOINT_ID = ?, PRODUCT_ID = ?, ..., TIMESTAMP
    // = ?", with the id as the nineteenth parameter in the where.
    STORE = "update DELIVERYVARIATIONS set " + COLUMNS.replace(",", " = ?,") + " = ? where DELIVERYVARIATIONS_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = ?";
    REMOVE = "delete from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = ? for update";
  }

  /**
   * Binds from index i on and returns the index after TIMESTAMP; starting at 2 it fills 2 to 19
   * and returns 20.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, DeliveryVariations po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getDistributionPoint());
    setRef(stmt, i++, po.getProduct());
    setRef(stmt, i++, po.getSizeDefinition());
    setRef(stmt, i++, po.getFinishingMethod());
    setRef(stmt, i++, po.getReasonCode());
    // A negative amount is stored as it is; isNegativeDeliveryVariationLinkedToPN tests AMOUNT < 0
    // on this column.
    stmt.setInt(i++, po.getAmount());
    stmt.setDate(i++, po.getDeliveryDate());
    stmt.setDate(i++, po.getEndDate());
    // ORIGIN is matched exactly by getDeliveryVariationID, and getDeliveryVariationsForIssuePool
    // selects only origin 6.
    stmt.setInt(i++, po.getOrigin());
    // The four flags are stored as "Y" or "N", and the lookups below find open variations with
    // PROCESSED = 'N'.
    stmt.setString(i++, po.isProcessed() ? "Y" : "N");
    stmt.setString(i++, po.isFixedAmount() ? "Y" : "N");
    stmt.setString(i++, po.isAddToExistingPN() ? "Y" : "N");
    stmt.setString(i++, po.isUpdateRentQty() ? "Y" : "N");
    stmt.setInt(i++, po.getSoilCountSubType());
    stmt.setString(i++, po.getReference());
    // Only a packing note that is a PersistentObject has its id written; anything else, including
    // no note, goes to setRef as null.
    setRef(stmt, i++, po.getPackingNote() instanceof PersistentObject ? (PersistentObject) po.getPackingNote() : null);
    // The audit pair comes from sysUserID and the clock, so the object's own values are replaced
    // on every write.
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  /**
   * Reads the nineteen TABLE_FIELDS from startIndex on and returns the next index; from 1 it reads
   * columns 1 to 19 and returns 20.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, DeliveryVariations po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    // References with an id of 0 or less come back as null rather than as objects pointing at no
    // row.
    long id = optLong(rs, i++);
    po.setDistributionPoint(id > 0 ? new DistributionPoint(id) : null);
    id = optLong(rs, i++);
    po.setProduct(id > 0 ? new Product(id) : null);
    id = optLong(rs, i++);
    po.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
    id = optLong(rs, i++);
    po.setFinishingMethod(id > 0 ? new FinishingMethod(id) : null);
    id = optLong(rs, i++);
    po.setReasonCode(id > 0 ? new ReasonCode(id) : null);
    // AMOUNT is read as an int, keeping its sign.
    po.setAmount(rs.getInt(i++));
    po.setDeliveryDate(rs.getDate(i++));
    po.setEndDate(rs.getDate(i++));
    po.setOrigin(rs.getInt(i++));
    // Only an exact "Y" reads as true; "N", NULL or any other value reads as false.
    po.setProcessed("Y".equals(rs.getString(i++)));
    po.setFixedAmount("Y".equals(rs.getString(i++)));
    po.setAddToExistingPN("Y".equals(rs.getString(i++)));
    po.setUpdateRentQty("Y".equals(rs.getString(i++)));
    po.setSoilCountSubType(rs.getInt(i++));
    po.setReference(rs.getString(i++));
    // Read back as a PackingNote holding only its id, whatever type the note had when it was
    // written.
    id = optLong(rs, i++);
    po.setPackingNote(id > 0 ? new PackingNote(id) : null);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /** The delivery variations that the conditions of sc select, by delivery date and id. */
  @Override
  public ArrayList<DeliveryVariations> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // When getSQLWhere gives null, no where clause is added, and every variation is selected.
    String where = getSQLWhere(sc);
    // Orders by delivery date and then by id, and each row is mapped from column 1 through
    // readDataIntoObject.
    return rows("select " + TABLE_FIELDS + " from DELIVERYVARIATIONS" + (where == null ? "" : " where " + where)
        + " order by DELIVERYDATE, DELIVERYVARIATIONS_ID", sc, rs -> {
          DeliveryVariations po = new DeliveryVariations();
          readDataIntoObject(rs, po, 1);
          return po;
        });
  }

  @Override
  public ArrayList<DeliveryVariations> lockNotProcessedDeliveryVariations(DTOLockNotProcessedDeliveryVariations saveParamsChunk, boolean lockPlPc) throws ServerArchipelException {
    throw new UnsupportedOperationException("lockNotProcessedDeliveryVariations is not written yet");
  }

  @Override
  public ArrayList<DeliveryVariations> getAllWithPackingNote(SelectionCriteria criteria) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllWithPackingNote is not written yet");
  }

  @Override
  public List<DeliveryVariations> getAllWithBulkPackingNote(long pnId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllWithBulkPackingNote is not written yet");
  }

  @Override
  public int getExistenDeliveryVariationsTotalAmount(PersistentObject pVar) throws ServerArchipelException {
    throw new UnsupportedOperationException("getExistenDeliveryVariationsTotalAmount is not written yet");
  }

  @Override
  public boolean isStockCountFoundFoundForDepartment(long internetOrderImportStockId, Date deliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("isStockCountFoundFoundForDepartment is not written yet");
  }

  @Override
  public ArrayList getCleanUpCollection(Date fromDate, Date untillDate, Date fromDeliveryDate, Date untillDeliveryDate, long customerId, long distrPointId, long productId, long departmentId, long routeId, long routestopId, int cleanTypeId, int service_status_id, int service_yearmonth_id, boolean departmentsEnabled, boolean filtersdatarangeonOption, boolean filtersroutesdatarangeonOption, boolean filtersssdajyearonOption, boolean fiterssdajkeepprojectsdeliverysystemOption, boolean filtersburyear,boolean fiterssburyeardeliverysystem,boolean filterspres_date, boolean filterspres_package, boolean filtersunpreped, boolean filterspresbaginvestigated, boolean filterspresinformcustimisover) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCleanUpCollection is not written yet");
  }

  @Override
  public void updateNotProcessedStockCountDeliveryVariation(PersistentObject deliveryVar) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateNotProcessedStockCountDeliveryVariation is not written yet");
  }

  @Override
  public ArrayList getDeliveryVariationsQtyForCompleteSettlement(long customerId, long distributionPointId, long productId, long departmentId, Date deliveryDate, int quantity, boolean onSelectedDepartment) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveryVariationsQtyForCompleteSettlement is not written yet");
  }

  @Override
  public int getQuantityOutstandingDeliveryVariations(long customerId, long distributionPointId, long productId, long departmentId, Date deliveryDate, Date calculationDeliveryDate, long fromDeliveryId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getQuantityOutstandingDeliveryVariations is not written yet");
  }

  @Override
  public int getQuantityOutstandingDeliveryVariations(long customerId, long distributionPointId, long productId, long departmentId, Date deliveryDate, Date calculationDeliveryDate, long fromDeliveryId,int selectionType) throws ServerArchipelException {
    throw new UnsupportedOperationException("getQuantityOutstandingDeliveryVariations is not written yet");
  }

  @Override
  public boolean existsOutstandingDeliveryVariations(long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("existsOutstandingDeliveryVariations is not written yet");
  }

  @Override
  public ArrayList changeFinishingMethod(long customerId, long packingNoteId, long distributionPointId, long productIdOld, long productId, long departmentId) throws ServerArchipelException {
    throw new UnsupportedOperationException("changeFinishingMethod is not written yet");
  }

  /**
   * Size and finishing method match through coalesce with -1, so a variation without a size
   * matches only lines without one. Every matching line is summed: lines of 5 and 3 give 8.
   * Math.max turns a negative result from id into 0.
   */
  @Override
  public int getDeliveredQty(DeliveryVariations pVar) throws ServerArchipelException {
    // the amount delivered on the packing note that took the variation: its line of the variation's product, size and
    // finishing method; 0 while the variation is on no note
    return (int) Math.max(0, id("select sum(PNL.DELIVEREDAMOUNT) from DELIVERYVARIATIONS DV, PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = DV.PACKINGNOTE_ID"
        + " and PNL.PRODUCT_ID = DV.PRODUCT_ID and coalesce(PNL.SIZEDEFINITION_ID, -1) = coalesce(DV.SIZEDEFINITION_ID, -1)"
        + " and coalesce(PNL.FINISHINGMETHOD_ID, -1) = coalesce(DV.FINISHINGMETHOD_ID, -1) and DV.DELIVERYVARIATIONS_ID = ?", pVar.getID()));
  }

  @Override
  public int getNumberOfDeliveries(DeliveryVariations deliveryVariation) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNumberOfDeliveries is not written yet");
  }

  @Override
  public void updateSoilCounts(List<DeliveryVariations> deliveryUnprocessedVariations) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateSoilCounts is not written yet");
  }

  @Override
  public void updateForImportOrdersTVNO(long customerId, long distributionPointId, long productId, long customerDepartmentId) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateForImportOrdersTVNO is not written yet");
  }

  @Override
  public DeliveryVariations getDeliveryVariationsByUniqueIndex(long customerId, long distributionPointId, long productId, long customerDepartmentId, long deliveryId, boolean fromPackingNote, Date deliveryDate, int isShortageAndRejected, long routeId, boolean selectionType, int include, String fromDate, long toDate, long packingNoteLineId, long packingNoteId, long stopId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveryVariationsByUniqueIndex is not written yet");
  }

  @Override
  public DeliveryVariations getDeliveryVariationsForWS(long customerId, long distributionPointId, long productId, long customerDepartmentId, Date fromDate, String toDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveryVariationsForWS is not written yet");
  }

  @Override
  public ArrayList getCollection(SelectionCriteria dvs, boolean withKeys,boolean fetchLines,boolean isDV) throws ServerArchipelException {
    // the variations that the conditions select (as getCollection(sc)); the flags of the guest-book callers select no
    // other rows
    return getCollection(dvs);
  }

  @Override
  public int getAmountForAddToDelNote(long customerId, Date deliveryDate, long distrPointId, long productId, long departmentId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAmountForAddToDelNote is not written yet");
  }

  @Override
  public int getAllDeliveryVariationsProductSum(Date deliveryDate, long customerId,long distributionPointId,long productId,long departmentId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllDeliveryVariationsProductSum is not written yet");
  }

  @Override
  public List<DeliveryScan> getAllDeliveryVariationScansForOutscanSort(Date fromDate, long customerId, long distrPointId, boolean readOptional, long productId, long departmentId, long stopId, long routeId, boolean fillEmbeddedObjectsFlag) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllDeliveryVariationScansForOutscanSort is not written yet");
  }

  @Override
  public List<DeliveryVariations> getDeliveryVariationsAmount(long customerId, Date fromDate, boolean deliveryDate, long distributionPointId, long productId, boolean routeSort, long departmentId, long routeId, boolean packed, boolean sortCustNr, long toDate, long deliveryVariationType, long includeFTP, long includePresentations, long cleaningType) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveryVariationsAmount is not written yet");
  }

  @Override
  public int getDeliveryAmountFromUnrelatedLoan(Date deliveryDate, long customerId, long distributionPointId, long productId, long departmentId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveryAmountFromUnrelatedLoan is not written yet");
  }

  /**
   * With -1 as DYWId, the exclusion DELIVERYVARIATIONS_ID <> -1 drops no variation with a positive
   * id.
   */
  @Override
  public long getDeliveryVariationID(PersistentObject deliveryVar) throws ServerArchipelException {
    return getDeliveryVariationID(deliveryVar, -1);
  }

  /**
   * deliveryVar is cast to DeliveryVariations, so any other PersistentObject ends in a
   * ClassCastException.
   */
  @Override
  public long getDeliveryVariationID(PersistentObject deliveryVar,long DYWId) throws ServerArchipelException {
    // the id of the not processed variation with the same point, product, size, finishing method, delivery date and
    // origin as deliveryVar (other than the variation DYWId when > 0); -1 when there is none
    DeliveryVariations dv = (DeliveryVariations) deliveryVar;
    // refID binds a missing reference as -1, the same marker coalesce puts in for a NULL size or
    // finishing method, so "no size" matches "no size". Point and product are compared without
    // coalesce. Of several matches, order by makes the lowest id the one returned.
    return id("select DELIVERYVARIATIONS_ID from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and coalesce(SIZEDEFINITION_ID, -1) = ?"
        + " and coalesce(FINISHINGMETHOD_ID, -1) = ? and DELIVERYDATE = ? and ORIGIN = ? and PROCESSED = 'N' and DELIVERYVARIATIONS_ID <> ?"
        + " order by DELIVERYVARIATIONS_ID", refID(dv.getDistributionPoint()), refID(dv.getProduct()), refID(dv.getSizeDefinition()),
        refID(dv.getFinishingMethod()), dv.getDeliveryDate(), dv.getOrigin(), DYWId);
  }

  /**
   * Gives -1 for a missing reference, the value the coalesce comparisons use for NULL columns.
   */
  private static long refID(PersistentObject po) {
    return po == null ? -1 : po.getID();
  }

  @Override
  public int getAllDeliveryVariationsPLPCSum(int DeliveryVariationTypeId,long Customerid,long Departmentid,long Productid,long PositieId,long FinishingMethodId, long PackingNoteLineId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllDeliveryVariationsPLPCSum is not written yet");
  }

  @Override
  public int getShortageAndRejectedDeliveryVariationsPLPCSum(long customerId, long distributionpointId, long productId, long departmentId,long assortimentId,long finishingmethodId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getShortageAndRejectedDeliveryVariationsPLPCSum is not written yet");
  }

  @Override
  public DeliveryVariations loadAdditionalInfoDeliveryVariations(long dvId) throws ServerArchipelException {
    throw new UnsupportedOperationException("loadAdditionalInfoDeliveryVariations is not written yet");
  }

  @Override
  public void updateDeliveryVariationsForWebOrder(long orderId,long customer_id) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateDeliveryVariationsForWebOrder is not written yet");
  }

  @Override
  public boolean isShortageAndRejectedDeliveryVariationsPLPC(long customerId, long distributionPointId, long productId, long finishingmethodId) throws ServerArchipelException {
    throw new UnsupportedOperationException("isShortageAndRejectedDeliveryVariationsPLPC is not written yet");
  }

  @Override
  public HashMap getShortageAndRejectedPackingNotesFromDeliveryVariationsPLPC(long customerId, long distributionPointId, long productId, long finishingmethodId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getShortageAndRejectedPackingNotesFromDeliveryVariationsPLPC is not written yet");
  }

  @Override
  public HashMap getAllForPackingNoteLine(ArrayList ppackingNoteLines) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllForPackingNoteLine is not written yet");
  }

  @Override
  public ArrayList getAllDeliveryVariationssLoadOpt(SelectionCriteria sc,boolean fillWithPK,boolean fillRefObjs,boolean fillRefObjsDB) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllDeliveryVariationssLoadOpt is not written yet");
  }

  @Override
  public void updateProcessedDVNotOnPN(ArrayList deliveryVariations) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateProcessedDVNotOnPN is not written yet");
  }

  @Override
  public void approveScrutiny(DistributionPoint distributionPoint,Date deliveryDate, boolean checkStandardamount, String distrPointRoutesAreNotVisitedDirectly) throws ServerArchipelException {
    throw new UnsupportedOperationException("approveScrutiny is not written yet");
  }

  @Override
  public ArrayList getFutureAdjustments(long customerId, long distributionPointId, long productId, long departmentId, int isShortageAndRejected) throws ServerArchipelException {
    throw new UnsupportedOperationException("getFutureAdjustments is not written yet");
  }

  @Override
  public boolean areProcessedSoilForBagTag(long customerId, Date deliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("areProcessedSoilForBagTag is not written yet");
  }

  @Override
  public void updateDeliveryVariationsForLoadOptimizer(Date deliverydate,long customerId, long distrPointId) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateDeliveryVariationsForLoadOptimizer is not written yet");
  }

  @Override
  public Date getCauseNoteDeliveryDate(long causenoteid) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCauseNoteDeliveryDate is not written yet");
  }

  @Override
  public int getQuantityOutstandingDeliveryVariationsPerDP(long customerId, long distributionPointId, long productId, long departmentId, Date deliveryDate, Date calculationDeliveryDate, int fromDeliveryId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getQuantityOutstandingDeliveryVariationsPerDP is not written yet");
  }

  @Override
  public int getAmountForAddToCCDPackingNoteLines(CleanCountDelivery clCo) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAmountForAddToCCDPackingNoteLines is not written yet");
  }

  @Override
  public void updateDVForCleanCountDeliveries(CleanCountDelivery clCo,long businessUnitId) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateDVForCleanCountDeliveries is not written yet");
  }

  @Override
  public void updateRentBusinessUnitFromPLPC(ProductListPerCustomer pos, long RentBusinessUnitId) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateRentBusinessUnitFromPLPC is not written yet");
  }

  @Override
  public long getPNForAddToExisting(long customerId, long distrPointId,long productId,Date deliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("getPNForAddToExisting is not written yet");
  }

  @Override
  public void updateProcessedDeliveryVariationsForMoveStop(long stopId,Date untillDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateProcessedDeliveryVariationsForMoveStop is not written yet");
  }

  @Override
  public void updateNotProcessedDeliveryVariationsForMoveStop(long stopId,Date updateUntillDate,Date updateFromDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateNotProcessedDeliveryVariationsForMoveStop is not written yet");
  }

  /** Whether the delivery variation is negative and taken into a packing note. */
  @Override
  public boolean isNegativeDeliveryVariationLinkedToPN(long dvia) throws ServerArchipelException {
    // PACKINGNOTE_ID > 0 is not true for NULL, so a variation on no note finds no row, as does an
    // unknown id or an amount of 0 or more. Amount -3 on note 12 gives true; amount -3 on no note
    // gives false.
    return id("select DELIVERYVARIATIONS_ID from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = ? and AMOUNT < 0 and PACKINGNOTE_ID > 0", dvia) > 0;
  }

  /**
   * The parameters bind by position: customerId to DISTRIBUTIONPOINT_ID, distrPointId to
   * PRODUCT_ID, productId to the size and customerDepartmentId to the finishing method. A missing
   * size or finishing method must therefore be passed as -1 to meet the coalesce.
   */
  @Override
  public DeliveryVariations getDeliveryVariationsForIssuePool(long customerId, long distrPointId,long productId, long customerDepartmentId, Date deliveryDate) throws ServerArchipelException {
    // called with the distribution point, product, size, finishing method and delivery date: the point's not processed
    // issue-pool variation (origin 6) of the product for the date, or null
    ArrayList<DeliveryVariations> l = rows("select " + TABLE_FIELDS + " from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?"
        + " and coalesce(SIZEDEFINITION_ID, -1) = ? and coalesce(FINISHINGMETHOD_ID, -1) = ? and DELIVERYDATE = ? and ORIGIN = 6 and PROCESSED = 'N'"
        + " order by DELIVERYVARIATIONS_ID", rs -> {
          DeliveryVariations po = new DeliveryVariations();
          readDataIntoObject(rs, po, 1);
          return po;
        }, customerId, distrPointId, productId, customerDepartmentId, deliveryDate);
    // With several matches, the lowest id wins through order by; with none, the result is null.
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public ArrayList<DeliveryVariations> getNotProcessedDeliveryVariationsForConversion(long customerId, long distrPointId, long productId, long customerDepartmentId, Date utilDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNotProcessedDeliveryVariationsForConversion is not written yet");
  }

  @Override
  public void deleteDeliveryVariations(long id) throws ServerArchipelException {
    throw new UnsupportedOperationException("deleteDeliveryVariations is not written yet");
  }

  @Override
  public Date getOldestNegativeDeliveryVariationDate(long customerId, long distributionPointId, long productId, long departmentId, Date latestStandardAmountDeliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("getOldestNegativeDeliveryVariationDate is not written yet");
  }

  @Override
  public long getAllDVAmountInInterval(long customerId, long distributionPointId, long productId, long departmentId, Date fromDate, Date untilDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllDVAmountInInterval is not written yet");
  }

  @Override
  public int getAllOutstandingDeliveryVariationsForDeliveryDate(long customerId, long distributionPointId, long productId, long departmentId, Date deliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAllOutstandingDeliveryVariationsForDeliveryDate is not written yet");
  }

  @Override
  public boolean doPackingNotesHaveDeliveryVariations(List<Long> packingNoteIds) throws ServerArchipelException {
    throw new UnsupportedOperationException("doPackingNotesHaveDeliveryVariations is not written yet");
  }

  @Override
  public void updateDeliveryVariationsAsProcessed(Date date, long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateDeliveryVariationsAsProcessed is not written yet");
  }

  @Override
  public int getBundleQtyRemainderForDeliverVariation(DTODistributionPointProduct distributionPointProductId, int newDeliveryVariationQty) throws ServerArchipelException {
    throw new UnsupportedOperationException("getBundleQtyRemainderForDeliverVariation is not written yet");
  }

  @Override
  public boolean existsProcessedDVsForWebOrderLines(long webOrderId) throws ServerArchipelException {
    throw new UnsupportedOperationException("existsProcessedDVsForWebOrderLines is not written yet");
  }

  @Override
  public void deleteDeliveryVariationsLinkedToWebOrder(long webOrderId) throws ServerArchipelException {
    throw new UnsupportedOperationException("deleteDeliveryVariationsLinkedToWebOrder is not written yet");
  }

  @Override
  public void createOrStoreDV(DeliveryVariations dv) throws ServerArchipelException {
    throw new UnsupportedOperationException("createOrStoreDV is not written yet");
  }

}
