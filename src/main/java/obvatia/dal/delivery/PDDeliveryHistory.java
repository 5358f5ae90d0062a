/*
 * Answers delivery-history questions from two sources. findQtyDelivered sums delivered amounts
 * over packing notes and their lines, not over DELIVERYHISTORY. getUnique looks up one
 * DELIVERYHISTORY row by its full set of keys, both quantities and the calendar week. The overload
 * with overwriteTimeStamp can then stamp the found row with the current user and time and mirror
 * that into the returned object; the shorter overload only reads.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.delivery.DTODeliveredAmountPerStatusCode;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The delivery history of the customers: the quantities delivered, read from the delivered amounts of
 * the packing notes.
 */
@Repository
@Scope("prototype")
public class PDDeliveryHistory extends PersistenceDelegate<DeliveryHistory> implements IPDDeliveryHistory {

  /**
   * The quantity delivered (packing-note lines' delivered amounts) to the customer's department and
   * distribution point of the product, size and finishing method, with a delivery date from fromDate
   * to toDate.
   */
  @Override
  public int findQtyDelivered(long customerID, long departmentID, long distributionPointID, long productID, long sizeDefinitionID,
      long finishingMethodID, Date fromDate, Date toDate) throws ServerArchipelException {
    // Joins each packing-note line to its note and sums DELIVEREDAMOUNT; between includes both
    // fromDate and toDate. Math.max turns any negative result from id into 0. The cast to int
    // keeps only the low 32 bits of a sum beyond the int range.
    return (int) Math.max(0, id("select sum(PNL.DELIVEREDAMOUNT) from PACKINGNOTE PN, PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID"
        + " and PN.CUSTOMER_ID = ? and PN.DEPARTMENT_ID = ? and PN.DISTRIBUTIONPOINT_ID = ? and PNL.PRODUCT_ID = ? and PNL.SIZEDEFINITION_ID = ?"
        + " and PNL.FINISHINGMETHOD_ID = ? and PN.DELIVERYDATE between ? and ?",
        customerID, departmentID, distributionPointID, productID, sizeDefinitionID, finishingMethodID, fromDate, toDate));
  }

  /**
   * Runs the same lookup with overwriteTimeStamp false, so the row is only read and its audit
   * columns stay as stored.
   */
  @Override
  public PersistentObject getUnique(long plantID, long customerID, long productID, long routeID, long deliveryVariationID, long departmentID, Date plannedDate, long quantityWithRouteIt, long quantityWithoutRouteIt, short calendarWeek ) throws ServerArchipelException {
    return getUnique(false, plantID, customerID, productID, routeID, deliveryVariationID, departmentID, plannedDate, quantityWithRouteIt, quantityWithoutRouteIt,
        calendarWeek);
  }

  /**
   * Thirteen columns, read back by position in the row mapper below: 1 for the id up to 13 for
   * TIMESTAMP. Reordering them means renumbering the mapper.
   */
  private static final String COLUMNS = "DELIVERYHISTORY_ID, PLANT_ID, CUSTOMER_ID, PRODUCT_ID, ROUTE_ID, DELIVERYVARIATIONS_ID, DEPARTMENT_ID, PLANNEDDATE,"
      + " QUANTITYWITHROUTE, QUANTITYWITHOUTROUTE, CALENDARWEEK, SYSTEMUSER_ID, TIMESTAMP";

  /**
   * Route, delivery variation and department are nullable, so both sides are brought to -1.
   * coalesce turns a NULL column into -1, and a key of 0 or less is bound as -1; routeID 0
   * therefore finds rows without a route. Plant, customer, product, planned date, both quantities
   * and the week must match exactly. When several rows match, order by makes the lowest
   * DELIVERYHISTORY_ID the one returned.
   */
  @Override
  public PersistentObject getUnique(boolean overwriteTimeStamp, long plantID, long customerID, long productID, long routeID, long deliveryVariationID, long departmentID, Date plannedDate, long quantityWithRouteIt, long quantityWithoutRouteIt, short calendarWeek ) throws ServerArchipelException {
    // the history record with these keys (a key <= 0: none), quantities and calendar week, or null; with
    // overwriteTimeStamp its time stamp (and user) become the current ones
    DeliveryHistory dh = firstRow("select " + COLUMNS + " from DELIVERYHISTORY where PLANT_ID = ? and CUSTOMER_ID = ? and PRODUCT_ID = ?"
        + " and coalesce(ROUTE_ID, -1) = ? and coalesce(DELIVERYVARIATIONS_ID, -1) = ? and coalesce(DEPARTMENT_ID, -1) = ? and PLANNEDDATE = ?"
        + " and QUANTITYWITHROUTE = ? and QUANTITYWITHOUTROUTE = ? and CALENDARWEEK = ? order by DELIVERYHISTORY_ID", rs -> {
          // The id goes in through the constructor; the other columns follow COLUMNS positions 2
          // to 13.
          DeliveryHistory po = new DeliveryHistory(rs.getLong(1));
          po.setPlantID(rs.getLong(2));
          po.setCustomerID(rs.getLong(3));
          po.setProductID(rs.getLong(4));
          // The three nullable keys are kept as the raw longs optLong gives, not turned into
          // objects as the other delegates do.
          po.setRouteID(optLong(rs, 5));
          po.setDeliveryVariationID(optLong(rs, 6));
          po.setDepartmentID(optLong(rs, 7));
          po.setPlannedDate(rs.getDate(8));
          po.setQuantityWithRoute(rs.getLong(9));
          po.setQuantityWithoutRoute(rs.getLong(10));
          // CALENDARWEEK is read as a short, matching the short calendarWeek the lookup binds.
          po.setCalendarWeek(rs.getShort(11));
          po.setSystemUserID(rs.getLong(12));
          po.setTimestamp(rs.getTimestamp(13));
          return po;
        }, plantID, customerID, productID, routeID > 0 ? routeID : -1, deliveryVariationID > 0 ? deliveryVariationID : -1, departmentID > 0 ? departmentID : -1,
        plannedDate, quantityWithRouteIt, quantityWithoutRouteIt, calendarWeek);
    // Only a found row is stamped; with overwriteTimeStamp false, or with no match, nothing is
    // written.
    if (dh != null && overwriteTimeStamp) {
      // One instant serves both the update and the returned object, so the object shows exactly
      // what was stored.
      java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
      execute("update DELIVERYHISTORY set SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYHISTORY_ID = ?", getSysUserID(), now, dh.getID());
      // Mirroring the update into dh keeps the returned object in step with the row without
      // reloading it.
      dh.setSystemUserID(getSysUserID());
      dh.setTimestamp(now);
    }
    // The result is null when no row matched.
    return dh;
  }

  @Override
  public ArrayList getDeliveriesToAllocate( long plantID, long customerID, long productIDBulk, long routeIDFM, Date date ) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveriesToAllocate is not written yet");
  }

  @Override
  public ArrayList getDeliveriesToAllocate( long plantID, long customerID, long deliveryVariationIDFM, long productIDBulk, long routeIDFM, Date date ) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveriesToAllocate is not written yet");
  }

  @Override
  public ArrayList getDeliveriesToAllocate( long plantID, long customerID, Date date, long productID_Packing_Assist, long productIDBulk, long routeID, boolean isRouteControl ) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveriesToAllocate is not written yet");
  }

  @Override
  public void updateRellocatedDelivery( DeliveryHistory dh ) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateRellocatedDelivery is not written yet");
  }

  @Override
  public void updateRellocatedDelivery( DeliveryHistory dh, boolean isCleaningAssistCleanroom ) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateRellocatedDelivery is not written yet");
  }

  @Override
  public void updateRellocatedDeliveryForWeb( DeliveryHistory dh, long systemUserID ) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateRellocatedDeliveryForWeb is not written yet");
  }

  @Override
  public long updateBulkDeliveries( long plantID, Date plannedDate, long customerID, long routeID, long productID_Bulk, long systemUserID ) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateBulkDeliveries is not written yet");
  }

  @Override
  public void updateRellocatedDeliveryDepartment(DeliveryHistory dh, boolean isPacking) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateRellocatedDeliveryDepartment is not written yet");
  }

  @Override
  public DeliveryHistory findDH(long plantID, long customerID, long productID, long routeID, long productIDBulk, long routeIDFM, Date plannedDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("findDH is not written yet");
  }

  @Override
  public ArrayList<Long> updateDeliveryHistoryForRouteStop(long routeStopID, Date DHPlannedDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateDeliveryHistoryForRouteStop is not written yet");
  }

  @Override
  public DeliveryHistory findLastDelivery( long plantID, long customerID, long productID, long routeRam, long delVar, long container) throws ServerArchipelException {
    throw new UnsupportedOperationException("findLastDelivery is not written yet");
  }

  @Override
  public int getAverageAmount( long customerID, long productID, long deliveryVariationID, long routeID ) throws ServerArchipelException {
    throw new UnsupportedOperationException("getAverageAmount is not written yet");
  }

  @Override
  public void updateForClientDeliveryNotesClientResident(long plantID, long customerID, long productID, Date deliveryDate, Date deliveryDate1) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateForClientDeliveryNotesClientResident is not written yet");
  }

  @Override
  public void updateForClientDeliveryNotesClientPrivatePerson(long plantID, long customerID, long productID, Date deliverDate, Date deliverDate1) throws ServerArchipelException {
    throw new UnsupportedOperationException("updateForClientDeliveryNotesClientPrivatePerson is not written yet");
  }

  @Override
  public boolean existsDHForFinMethod(long financialMethodID) throws ServerArchipelException {
    throw new UnsupportedOperationException("existsDHForFinMethod is not written yet");
  }

  @Override
  public void processDeliveredQuantitiesPlannedData(long plantID, long customerID, long productID) throws SQLException {
    throw new UnsupportedOperationException("processDeliveredQuantitiesPlannedData is not written yet");
  }

  @Override
  public void processRecalculateNormStockLevels(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
    throw new UnsupportedOperationException("processRecalculateNormStockLevels is not written yet");
  }

  @Override
  public void processRecalculateStandardDeliveries(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
    throw new UnsupportedOperationException("processRecalculateStandardDeliveries is not written yet");
  }

  @Override
  public DTODeliveredAmountPerStatusCode getSumDeliveryHistoryForProcessingNote( long processingNoteID, long productID ) throws ServerArchipelException {
    throw new UnsupportedOperationException("getSumDeliveryHistoryForProcessingNote is not written yet");
  }

}
