/*
 * Maps ROUTECONTROL rows to RouteControl objects and answers the status, settlement and packing
 * questions asked about a route's driving day. Columns are read and written by position, in
 * COLUMNS order, through readDataIntoObject and bindFields. Most list queries are SELECT plus a
 * where clause handed to routeControls, which builds one object per row with readRC. Most status
 * filters wrap the column in nvl(..., 0), so a NULL status counts as 0. Several single-value
 * lookups through firstRow give null or 0 when no row matches, and status changes are single
 * update statements run through execute.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.billing.DTORouteControlPackingStatus;
import obvatia.dto.bpa.response.BPARouteControlDTO;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.delivery.DTORouteInfoForAssignToRoute;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.tla.TLARouteInfoDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.plant.Depot;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * ROUTECONTROL rows: one driving day of a route (route, plant, driving date) with its settlement,
 * invoice generation, soil count and packing statuses and the pay-this totals of its charge and
 * COD invoices. Settlement status: 0 open, 1 in progress, 2 settled.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {

  /**
   * The ID plus thirteen value columns. readDataIntoObject reads them in this order, and
   * bindFields writes the thirteen after the ID in this order. STORE names the same thirteen with
   * the ID last.
   */
  static final String COLUMNS = "ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, SETTLEMENTSTATUS, INVOICESGENSTATUS, "
      + "SOILCOUNTSTATUS, PACKINGSTATUS, OPTIMIZINGSTATUS, TOTALCHARGEPAYTHISAMNT, TOTALCODPAYTHISAMNT, SYSTEMUSER_ID, TIMESTAMP";
  /**
   * Has no table alias and ends with a space. The where clauses appended to it use bare column
   * names, and the routenr subquery of getDBColumnByProperty relies on the table being named
   * ROUTECONTROL.
   */
  private static final String SELECT = "select " + COLUMNS + " from ROUTECONTROL ";
  /**
   * The status that counts as settled in the settled and outstanding filters here. A row below it,
   * with NULL read as 0, is outstanding.
   */
  private static final int SETTLED = SettlementAndSoilCountProcessing.SETTLEMENT_STATUS_SETTLED;
  /**
   * The status written by updateSettlementStatusInProgress and the lower bound used by
   * isRouteControlSettledOrInProgress.
   */
  private static final int IN_PROGRESS = 2;

  public PDRouteControl() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "ROUTECONTROL";
    // Fourteen placeholders, one per column of COLUMNS.
    CREATE = "insert into ROUTECONTROL (" + COLUMNS + ") values (" + getParams(14) + ")";
    STORE = "update ROUTECONTROL set PLANT_ID = ?, ROUTE_ID = ?, DRIVINGDATE = ?, ORIGINALDRIVINGDATE = ?, SETTLEMENTSTATUS = ?, "
        + "INVOICESGENSTATUS = ?, SOILCOUNTSTATUS = ?, PACKINGSTATUS = ?, OPTIMIZINGSTATUS = ?, TOTALCHARGEPAYTHISAMNT = ?, "
        + "TOTALCODPAYTHISAMNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?";
    REMOVE = "delete from ROUTECONTROL where ROUTECONTROL_ID = ?";
    LOAD = SELECT + "where ROUTECONTROL_ID = ?";
    // Locks the row until the transaction ends and reads the user and timestamp that bindFields
    // last wrote.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTECONTROL where ROUTECONTROL_ID = ? for update";
  }

  @Override
  public String getDBColumnByProperty(String property) {
    // Matches exact, case-sensitive property names; any other name goes to the superclass. A null
    // property throws NullPointerException in the switch.
    switch (property) {
      case "route": return "ROUTE_ID";
      case "plant": return "PLANT_ID";
      case "drivingDate": return "DRIVINGDATE";
      case "settlementstatus": return "SETTLEMENTSTATUS";
      // the route number is on the route (settle web catalog / subcontractor routes select on it)
      case "routenr": return "(select R.ROUTENUMBER from ROUTE R where R.ROUTE_ID = ROUTECONTROL.ROUTE_ID)";
      default: return super.getDBColumnByProperty(property);
    }
  }

  @Override
  protected int bindFields(PreparedStatement stmt, RouteControl rc, long sysUserID, int i) throws SQLException {
    // Plant and route are written as NULL when unset, the same value readDataIntoObject turns back
    // into a null reference.
    if (rc.getPlant() == null) {
      stmt.setNull(i++, Types.NUMERIC);
    } else {
      stmt.setLong(i++, rc.getPlant().getID());
    }
    if (rc.getRoute() == null) {
      stmt.setNull(i++, Types.NUMERIC);
    } else {
      stmt.setLong(i++, rc.getRoute().getID());
    }
    // From index i the method fills thirteen parameters and returns i + 13. A caller starting at
    // 1, as STORE needs, gets back 14, the position of the ID in the where clause.
    stmt.setDate(i++, rc.getDrivingDate());
    stmt.setDate(i++, rc.getOriginalDrivingDate());
    stmt.setInt(i++, rc.getSettlementstatus());
    stmt.setInt(i++, rc.getInvoicesGenStatus());
    stmt.setInt(i++, rc.getSoilcountstatus());
    stmt.setInt(i++, rc.getPackingstatus());
    stmt.setInt(i++, rc.getOptimizingStatus());
    stmt.setDouble(i++, rc.getTotalChargePayThisAmnt());
    stmt.setDouble(i++, rc.getTotalCodPayThisAmnt());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    rc.setSystemUserID(sysUserID);
    rc.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, RouteControl rc, int i) throws SQLException {
    // Reads the fourteen COLUMNS from position i and returns i + 14. This lets a query with other
    // columns before them pass a later start.
    rc.setID(rs.getLong(i++));
    long plantID = rs.getLong(i++);
    // getLong gives 0 for SQL NULL, and an id of 0 or less becomes a null reference, not an object
    // with ID 0.
    rc.setPlant(plantID > 0 ? new Plant(plantID) : null);
    long routeID = rs.getLong(i++);
    rc.setRoute(routeID > 0 ? new Route(routeID) : null);
    rc.setDrivingDate(rs.getDate(i++));
    rc.setOriginalDrivingDate(rs.getDate(i++));
    // Status columns are read with getInt, so a NULL status comes back as 0, which matches the
    // nvl(..., 0) in the queries.
    rc.setSettlementstatus(rs.getInt(i++));
    rc.setInvoicesGenStatus(rs.getInt(i++));
    rc.setSoilcountstatus(rs.getInt(i++));
    rc.setPackingstatus(rs.getInt(i++));
    rc.setOptimizingStatus(rs.getInt(i++));
    rc.setTotalChargePayThisAmnt(rs.getDouble(i++));
    rc.setTotalCodPayThisAmnt(rs.getDouble(i++));
    rc.setSystemUserID(rs.getLong(i++));
    rc.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /**
   * The route of a loaded route control with its number, description and depot, and whether its route
   * settlement was printed (as the route settlement report reads them after load).
   */
  @Override
  public void loadDetails(RouteControl rc) throws ServerArchipelException {
    firstRow("select R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION, R.DEPOT_ID, RC.ROUTESETTLEMENTPRINTED from ROUTECONTROL RC "
        + "left outer join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID where RC.ROUTECONTROL_ID = ?", rs -> {
          // Without a route, the route control keeps the route it already had, but the printed
          // flag is still set from the row.
          if (rs.getLong(1) > 0) {
            Route route = new Route(rs.getLong(1));
            route.setRouteNumber(rs.getInt(2));
            route.setDescription(rs.getString(3));
            // The depot is kept only as a reference with its ID; 0, meaning NULL, gives no depot.
            route.setDepot(rs.getLong(4) > 0 ? new Depot(rs.getLong(4)) : null);
            rc.setRoute(route);
          }
          // Only the exact value "Y" counts as printed; NULL or any other value gives false.
          rc.setRouteSettlementPrinted("Y".equals(rs.getString(5)));
          return rc;
        }, rc.getID());
  }

  /**
   * Each row gets a new object filled from column 1, which fits the column order of SELECT.
   */
  private RouteControl readRC(ResultSet rs) throws SQLException {
    RouteControl rc = new RouteControl();
    readDataIntoObject(rs, rc, 1);
    return rc;
  }

  private ArrayList<RouteControl> routeControls(String where, Object... params) throws ServerArchipelException {
    // where must start with the word where, or be empty, since it follows SELECT directly. params
    // bind to its placeholders in order.
    return rows(SELECT + where, this::readRC, params);
  }

  private List<BPARouteControlDTO> bpa(String where, Object... params) throws ServerArchipelException {
    // The left join keeps route controls without a route, whose code and description are then
    // null. Rows come sorted by driving date.
    return rows("select RC.ROUTECONTROL_ID, RC.ROUTE_ID, R.ROUTECODE, R.DESCRIPTION, RC.DRIVINGDATE, RC.PACKINGSTATUS from ROUTECONTROL RC "
        + "left join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID " + where + " order by RC.DRIVINGDATE", rs -> {
          BPARouteControlDTO d = new BPARouteControlDTO();
          d.setRouteControlID(rs.getLong(1));
          d.setRouteID(rs.getLong(2));
          d.setRouteCode(rs.getString(3));
          d.setRouteDescription(rs.getString(4));
          // The DTO carries the date as epoch milliseconds, or 0 when the driving date is NULL.
          d.setRouteDate(rs.getDate(5) == null ? 0 : rs.getDate(5).getTime());
          d.setStatus(rs.getInt(6));
          return d;
        }, params);
  }

  @Override
  public ArrayList<RouteControl> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // A null where clause from the criteria lists every route control, sorted by driving date and
    // then route id.
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by DRIVINGDATE, ROUTE_ID", sc, this::readRC);
  }

  /**
   * Also true when the route control has no invoice at all. Invoices whose INVOICEBUSINESSUNIT_ID
   * is NULL do not block it, since NULL <> ? is never true in SQL.
   */
  @Override
  public boolean canInvoiceForBU(long routeControlID, long selectedBusinessUnitID) throws ServerArchipelException {
    // the business unit may invoice the route control when no invoice of another unit is connected to it
    return firstRow("select 1 from INVOICEHEADER where ROUTECONTROL_ID = ? and INVOICEBUSINESSUNIT_ID <> ?",
        rs -> Boolean.TRUE, routeControlID, selectedBusinessUnitID) == null;
  }

  @Override
  public RouteControl getRouteControlForRouteAndDate(long routeID, Date date) throws ServerArchipelException {
    // With both flags true there is no status filter: the first row for that route and date is
    // returned, whatever its status.
    return getRouteControlForRouteAndDate(routeID, date, true, true);
  }

  @Override
  public RouteControl getRouteControlForRouteAndDate(long routeID, Date date, boolean hasSettled) throws ServerArchipelException {
    // Only settled route controls can be left out here; cancelled ones stay in.
    return getRouteControlForRouteAndDate(routeID, date, hasSettled, true);
  }

  @Override
  public RouteControl getRouteControlForRouteAndDate(long routeID, Date date, boolean hasSettled, boolean hasCancel) throws ServerArchipelException {
    // hasSettled false leaves out settled route controls; hasCancel false leaves out cancelled ones (status -1)
    ArrayList<RouteControl> l = routeControls("where ROUTE_ID = ? and DRIVINGDATE = ?" + (hasSettled ? "" : " and nvl(SETTLEMENTSTATUS, 0) <> "
        + SETTLED) + (hasCancel ? "" : " and nvl(SETTLEMENTSTATUS, 0) <> -1"), routeID, date);
    // For example, hasSettled false and hasCancel false keep rows whose status is NULL (read as 0)
    // and drop SETTLED and -1. There is no order by, so among several rows for the same route and
    // date the database picks the first; no row gives null.
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public void lockRouteControl(long routeControlID) throws ServerArchipelException {
    // The selected id is discarded; the call exists for the row lock, which is held until the
    // transaction commits or rolls back. An unknown id locks nothing.
    firstRow("select ROUTECONTROL_ID from ROUTECONTROL where ROUTECONTROL_ID = ? for update", rs -> rs.getLong(1), routeControlID);
  }

  @Override
  public boolean hasRouteControlPackingNotes(long businessUnitID, long plantID, boolean checkForInMovementOnly, boolean checkSetMovementStatus, long sourcePlantID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.hasRouteControlPackingNotes is not written yet");
  }

  @Override
  public void updateRouteControlAfterCancelInvoice(long routeControlID) throws ServerArchipelException {
    // Resets the route control to not invoiced (0). That makes it show up again in
    // getOutstandingNotInvoicedRecords and getCollectionForSampleInvoices.
    execute("update ROUTECONTROL set INVOICESGENSTATUS = 0 where ROUTECONTROL_ID = ?", routeControlID);
  }

  @Override
  public void updateStatusOfRouteControlAfterProcessingNote(PackingNote packingNote) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.updateStatusOfRouteControlAfterProcessingNote is not written yet");
  }

  @Override
  public void updateRouteControlPackingStatus(long routeControlId, int newStatus) throws ServerArchipelException {
    // Sets the given status without checking the current one.
    // updatePackingStatusAfterPNProcessing, by contrast, only moves 0 to 1.
    execute("update ROUTECONTROL set PACKINGSTATUS = ? where ROUTECONTROL_ID = ?", newStatus, routeControlId);
  }

  @Override
  public ArrayList getOutstandingRecords(long fromRouteID, long toRouteID, long plantID) throws ServerArchipelException {
    // Route ids between the two bounds, inclusive, compared as ids and not as route numbers. A
    // NULL status counts as 0, so that row is outstanding.
    return routeControls("where ROUTE_ID between ? and ? and PLANT_ID = ? and nvl(SETTLEMENTSTATUS, 0) < ? order by DRIVINGDATE", fromRouteID,
        toRouteID, plantID, SETTLED);
  }

  @Override
  public ArrayList getOutstandingNotInvoicedRecords(long fromRouteID, long toRouteID) throws ServerArchipelException {
    // Route controls in the id range that are not invoiced (NULL or 0), for any plant and any
    // settlement status.
    return routeControls("where ROUTE_ID between ? and ? and nvl(INVOICESGENSTATUS, 0) = 0 order by DRIVINGDATE", fromRouteID, toRouteID);
  }

  @Override
  public List<RouteControl> getAvailableRouteControl(SelectionCriteria sc) throws ServerArchipelException {
    // the route controls of the selection that are not settled
    ArrayList<RouteControl> l = getCollection(sc);
    // Filters in memory after the full selection is read. A NULL status, read as 0, stays in the
    // list.
    l.removeIf(rc -> rc.getSettlementstatus() == SETTLED);
    return l;
  }

  @Override
  public boolean isRouteControlNotImportedFromPocketPC(long routeControlID) throws ServerArchipelException {
    // True only when EXPORTEDTOPDASTATUS is exactly 1. A NULL value or a missing row reads as 0
    // and gives false.
    return getRouteControlExportedToPDAStatus(routeControlID) == 1;
  }

  @Override
  public ArrayList getRouteControlforPDA(long fromRouteID, long toRouteID) throws ServerArchipelException {
    // The same outstanding test as getOutstandingRecords, but for every plant, sorted by date and
    // then route.
    return routeControls("where ROUTE_ID between ? and ? and nvl(SETTLEMENTSTATUS, 0) < ? order by DRIVINGDATE, ROUTE_ID", fromRouteID, toRouteID,
        SETTLED);
  }

  @Override
  public void updateMarkTransfer(long businessUnitID, int bagTransferStatus, boolean forceToReadyForTransfer, boolean inBulkMode) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.updateMarkTransfer is not written yet");
  }

  @Override
  public ArrayList getNotCompletePackingRouteControls(long softwareCompanyID) throws ServerArchipelException {
    // softwareCompanyID is not used. The result is every route control from all plants whose
    // packing status is below 2, with NULL counted as 0.
    return routeControls("where nvl(PACKINGSTATUS, 0) < 2 order by DRIVINGDATE");
  }

  @Override
  public RouteControl getRCForOptimizingStatus(long routeID, Date date) throws ServerArchipelException {
    // Keeps settled route controls but leaves out cancelled ones (-1).
    return getRouteControlForRouteAndDate(routeID, date, true, false);
  }

  @Override
  public void updateExportDate(long routeControlID) throws ServerArchipelException {
    // Stamps the server's current time, not the database's.
    execute("update ROUTECONTROL set EXPORTDATE = ? where ROUTECONTROL_ID = ?", new Timestamp(System.currentTimeMillis()), routeControlID);
  }

  @Override
  public ArrayList getCollectionFromVStockRoomPerRoute(ArrayList routeControlCollection) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getCollectionFromVStockRoomPerRoute is not written yet");
  }

  @Override
  public void updateRouteControlSortingStatus(ArrayList exportedBasketCollection, int InThere) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.updateRouteControlSortingStatus is not written yet");
  }

  @Override
  public RouteControl getRouteForMoveInvoice(long RCIdOut, java.sql.Date newMouvDate, long Route) throws ServerArchipelException {
    // RCIdOut is not used. The target route control must be neither settled nor cancelled;
    // otherwise the result is null.
    return getRouteControlForRouteAndDate(Route, newMouvDate, false, false);
  }

  @Override
  public long getBusinessUnitIDForRouteControl(long fromRouteID, long toRouteID, Date date) throws ServerArchipelException {
    // The lowest business unit among the routes in the range that drive on the date. The aggregate
    // returns one row even without matches, and its NULL reads as 0.
    return firstRow("select min(R.BUSINESSUNIT_ID) from ROUTECONTROL RC, ROUTE R where R.ROUTE_ID = RC.ROUTE_ID "
        + "and RC.ROUTE_ID between ? and ? and RC.DRIVINGDATE = ?", rs -> rs.getLong(1), fromRouteID, toRouteID, date);
  }

  @Override
  public ArrayList getCollectionForSettleWebCatalogRoutes(SelectionCriteria selCriterias) throws ServerArchipelException {
    // the ids of the route controls of the selection that are not settled yet (the callers settle them one by one)
    ArrayList<Long> ids = new ArrayList<>();
    // getCollection reads full rows, of which only the ids are kept. The list holds Long values,
    // not RouteControl objects.
    for (RouteControl rc : getCollection(selCriterias)) {
      if (rc.getSettlementstatus() != SETTLED) {
        ids.add(rc.getID());
      }
    }
    return ids;
  }

  @Override
  public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long routeID, long softwareCompanyID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getAllRouteControlsForSpecialOrders is not written yet");
  }

  @Override
  public VStockRoomPerRoute getRouteFromVStockRoomPerRoute(long routeID, Date deliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getRouteFromVStockRoomPerRoute is not written yet");
  }

  @Override
  public VStockRoomPerRoute getRouteFromVStockRoomPerRouteControl(long routeControlID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getRouteFromVStockRoomPerRouteControl is not written yet");
  }

  @Override
  public List<RouteControl> getImportedRouteControls(SelectionCriteria sc) throws ServerArchipelException {
    // soil count imported (status 2)
    ArrayList<RouteControl> l = getCollection(sc);
    // Keeps status 2 and above; a NULL status, read as 0, is dropped.
    l.removeIf(rc -> rc.getSoilcountstatus() < 2);
    return l;
  }

  @Override
  public RouteControl loadRouteControlMinInfo(long rcId) throws ServerArchipelException {
    // Fills only the id, the route with its number, the driving date and the settlement status;
    // all other fields keep their defaults. The result is null when nothing is found for the id.
    return firstRow("select RC.ROUTECONTROL_ID, RC.ROUTE_ID, RC.DRIVINGDATE, RC.SETTLEMENTSTATUS, R.ROUTENUMBER from ROUTECONTROL RC "
        + "left join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID where RC.ROUTECONTROL_ID = ?",
        rs -> {
          RouteControl rc = new RouteControl(rs.getLong(1));
          rc.setRoute(rs.getLong(2) > 0 ? new Route(rs.getLong(2)) : null);
          if (rc.getRoute() != null) {
            // The number from the left join reads as 0 when the route row is missing.
            rc.getRoute().setRouteNumber(rs.getInt(5));
          }
          rc.setDrivingDate(rs.getDate(3));
          rc.setSettlementstatus(rs.getInt(4));
          return rc;
        }, rcId);
  }

  @Override
  public RouteControl getImportedRouteControlInfo(long rcId) throws ServerArchipelException {
    // Returns the same minimal data as loadRouteControlMinInfo.
    return loadRouteControlMinInfo(rcId);
  }

  @Override
  public RouteControl getRouteControlForOutscanSortBatch(Date date, long routeId, long plantId) throws ServerArchipelException {
    // Exact match on driving date, route and plant, with every status included. Returns the first
    // of several rows, or null.
    ArrayList<RouteControl> l = routeControls("where DRIVINGDATE = ? and ROUTE_ID = ? and PLANT_ID = ?", date, routeId, plantId);
    return l.isEmpty() ? null : l.get(0);
  }

  @Override
  public double getMileagePrevDay(String routeCode, Date drivingDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getMileagePrevDay is not written yet");
  }

  @Override
  public void updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(RouteControl rcFixed, boolean isComplete) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop is not written yet");
  }

  @Override
  public Date getLastVisitedOnDate(long customerID) throws ServerArchipelException {
    // The latest driving date, up to now, with a stop for the customer; when there is none, the
    // NULL from max comes back as null. The bound value includes the time of day, so today counts.
    return firstRow("select max(RC.DRIVINGDATE) from ROUTECONTROL RC, STOP S where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID "
        + "and S.CUSTOMER_LINK_ID = ? and RC.DRIVINGDATE <= ?", rs -> rs.getDate(1), customerID, new Date(System.currentTimeMillis()));
  }

  @Override
  public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long routeID, long softwareCompanyID, boolean onlyForSoftwareCompany, boolean onlyForCurrentPlant) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getAllRouteControlsForSpecialOrders is not written yet");
  }

  @Override
  public void updatePackingStatusAfterPNProcessing(ArrayList<Long> routeControlIdSet) throws ServerArchipelException {
    // Passes plantId 0, which the two-argument form does not use.
    updatePackingStatusAfterPNProcessing(routeControlIdSet, 0);
  }

  @Override
  public void updatePackingStatusAfterPNProcessing(ArrayList<Long> routeControlIdSet, long plantId) throws ServerArchipelException {
    // packing in progress (1) once a packing note of the route control is processed
    for (Long id : routeControlIdSet) {
      // Only a status of NULL or 0 moves to 1, so a route control already at 2 is not set back.
      // One update runs per id, and an empty list changes nothing.
      execute("update ROUTECONTROL set PACKINGSTATUS = 1 where ROUTECONTROL_ID = ? and nvl(PACKINGSTATUS, 0) = 0", id);
    }
  }

  @Override
  public ArrayList<RouteControl> getRouteControlForBagTransferStatusControl(SelectionCriteria sc, int earliestStatus, int status) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getRouteControlForBagTransferStatusControl is not written yet");
  }

  @Override
  public ArrayList<RouteControl> getRouteControlsForRouteRangeAndDate(long fromRouteID, long toRouteID, Date date) throws ServerArchipelException {
    // Sorted by route id, with every status included.
    return routeControls("where ROUTE_ID between ? and ? and DRIVINGDATE = ? order by ROUTE_ID", fromRouteID, toRouteID, date);
  }

  @Override
  public void completeRouteForOutscanBulk(long RsituationID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.completeRouteForOutscanBulk is not written yet");
  }

  @Override
  public void updateAllRouteControlsForOutscanBulk(ArrayList routeControlCollection, boolean forModifiedPackingNotesOnly) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.updateAllRouteControlsForOutscanBulk is not written yet");
  }

  @Override
  public void updateNotConnectedNotes(long plantID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.updateNotConnectedNotes is not written yet");
  }

  @Override
  public ArrayList<RouteControl> getRoutesForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException {
    // The same selection and order as getCollection.
    return getCollection(sc);
  }

  @Override
  public ArrayList getCollectionForRouteDistrictManagerCombo(SelectionCriteria sc) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getCollectionForRouteDistrictManagerCombo is not written yet");
  }

  @Override
  public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControlsCollection) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getAllCustomerForRC is not written yet");
  }

  @Override
  public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControlsCollection, boolean showOnlyWorkersLocks) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getAllCustomerForRC is not written yet");
  }

  @Override
  public void updateRouteControlWorkstationLock(long routeControlID, boolean lock) throws ServerArchipelException {
    // true is written as 1 and false as 0.
    execute("update ROUTECONTROL set WORKSTATIONLOCK = ? where ROUTECONTROL_ID = ?", lock ? 1 : 0, routeControlID);
  }

  /**
   * A stop without a customer binds 0, which matches only invoices linked to customer 0. An
   * invoice must have INVOICEDATE equal to the driving date to be assigned.
   */
  @Override
  public void assignManualInvoicesToRouteControl(RouteControl routeControlToBeAssigned, RouteStop stop) throws ServerArchipelException {
    // the manual invoices of the stop's customer on the driving date without route control join it
    execute("update INVOICEHEADER set ROUTECONTROL_ID = ? where ROUTECONTROL_ID is null and INVOICEDATE = ? and DELTOCUSTOMER_LINK_ID = ?",
        routeControlToBeAssigned.getID(), routeControlToBeAssigned.getDrivingDate(), stop.getCustomer() == null ? 0 : stop.getCustomer().getID());
  }

  @Override
  public void updateRouteControlPocketPcStatus(String pocketPcId, int newStatus) throws ServerArchipelException {
    // Keyed by POCKETPC_ID, so every route control of that device gets the new status.
    execute("update ROUTECONTROL set EXPORTEDTOPDASTATUS = ? where POCKETPC_ID = ?", newStatus, pocketPcId);
  }

  @Override
  public void updateRouteControlEmailCNTUsageRpt(long routeControlId, int emailCNTUsageRptStatus) throws ServerArchipelException {
    // Writes the value as passed, to the same column as updateEmailCNTUsageRpt.
    execute("update ROUTECONTROL set EMAILCNTUSAGERPT = ? where ROUTECONTROL_ID = ?", emailCNTUsageRptStatus, routeControlId);
  }

  @Override
  public void updateEmailCNTUsageRpt(long routeControlID, boolean isReportSent) throws ServerArchipelException {
    // true is written as 1 and false as 0, to the same column as
    // updateRouteControlEmailCNTUsageRpt.
    execute("update ROUTECONTROL set EMAILCNTUSAGERPT = ? where ROUTECONTROL_ID = ?", isReportSent ? 1 : 0, routeControlID);
  }

  @Override
  public boolean calculateDnNotLinked(ArrayList<RouteControl> wsRCs) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.calculateDnNotLinked is not written yet");
  }

  @Override
  public void updatePackingStatusAfterPNReduce(ArrayList<Long> routeControlIdSet) throws ServerArchipelException {
    // back to not packed (0) when no packing note of the route control remains
    for (Long id : routeControlIdSet) {
      // The id fills both placeholders: the row to update and the route control whose stops are
      // checked. A route control that still has a packing note keeps its status.
      execute("update ROUTECONTROL set PACKINGSTATUS = 0 where ROUTECONTROL_ID = ? and not exists (select 1 from PACKINGNOTE P, STOP S "
          + "where S.STOP_ID = P.STOP_ID and S.ROUTECONTROL_ID = ?)", id, id);
    }
  }

  @Override
  public boolean existsPickUpContainersForThisDateAndCustomer(Date dateDlv, long idCustomer) throws ServerArchipelException {
    // Checks the containers of any route control driving on that date that has a stop for the
    // customer.
    return firstRow("select 1 from ROUTECONTROLCONTAINER RCC, ROUTECONTROL RC, STOP S where RC.ROUTECONTROL_ID = RCC.ROUTECONTROL_ID "
        + "and S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and RC.DRIVINGDATE = ? and S.CUSTOMER_LINK_ID = ?", rs -> Boolean.TRUE, dateDlv, idCustomer) != null;
  }

  @Override
  public List<Customer> getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(RouteControl currentRC) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl is not written yet");
  }

  @Override
  public ArrayList<RouteControl> getCollectionForSampleInvoices(long selectedBusinessUnitID, long fromRouteID, long toRouteID, long plantID, Date currentDate) throws ServerArchipelException {
    // selectedBusinessUnitID is not used. The result is route controls driving from currentDate on
    // that are not invoiced (NULL or 0), in any settlement status.
    return routeControls("where ROUTE_ID between ? and ? and PLANT_ID = ? and DRIVINGDATE >= ? and nvl(INVOICESGENSTATUS, 0) = 0 "
        + "order by DRIVINGDATE, ROUTE_ID", fromRouteID, toRouteID, plantID, currentDate);
  }

  @Override
  public int getRouteControlExportedToPDAStatus(long routeControlID) throws ServerArchipelException {
    // nvl turns NULL into 0, and a missing row also gives 0, so a result of 0 covers both cases.
    Integer value = firstRow("select nvl(EXPORTEDTOPDASTATUS, 0) from ROUTECONTROL where ROUTECONTROL_ID = ?", rs -> rs.getInt(1), routeControlID);
    return value == null ? 0 : value;
  }

  @Override
  public Date getRouteControlDateFromMovedStop(long stopID) throws ServerArchipelException {
    // The date of the route control the stop now belongs to, or null when the stop is not found.
    return firstRow("select RC.DRIVINGDATE from ROUTECONTROL RC, STOP S where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and S.STOP_ID = ?", rs -> rs.getDate(1),
        stopID);
  }

  @Override
  public boolean isRouteControlSettled(long routeControlID) throws ServerArchipelException {
    // An exact comparison without nvl, so a NULL status never counts as settled.
    return firstRow("select 1 from ROUTECONTROL where ROUTECONTROL_ID = ? and SETTLEMENTSTATUS = ?", rs -> Boolean.TRUE, routeControlID, SETTLED) != null;
  }

  /**
   * The Packing Assistant passes the plant department and the delivery date (as a long): the route controls (with their
   * route's code and description) of the department's packing notes to pack (PN 10, 20) of that date.
   */
  @Override
  public List<PARouteControlDTO> getRouteControlListForPA(long plantDepartmentID, long deliveryDate) throws ServerArchipelException {
    // The left join keeps route controls whose route row is missing, with a null code and
    // description. The deliveryDate milliseconds are bound as a java.sql.Date.
    return rows("select RC.ROUTECONTROL_ID, R.ROUTECODE, R.DESCRIPTION from ROUTECONTROL RC left join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID"
        + " where RC.ROUTECONTROL_ID in (select P.ROUTECONTROL_ID from PACKINGNOTE P where P.PLANTDEPARTMENT_ID = ? and P.DELIVERYDATE = ?"
        + " and P.STATUS_ID in (select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE in ('10', '20'))) order by R.ROUTECODE", rs -> {
          PARouteControlDTO d = new PARouteControlDTO();
          d.setRouteControlID(rs.getLong(1));
          d.setRouteCode(rs.getString(2));
          d.setRouteDescription(rs.getString(3));
          return d;
        }, plantDepartmentID, new java.sql.Date(deliveryDate));
  }

  @Override
  public long getRouteIDForRouteControl(long routeControlID) throws ServerArchipelException {
    // 0 both when no row has the id and when ROUTE_ID is NULL.
    Long value = firstRow("select ROUTE_ID from ROUTECONTROL where ROUTECONTROL_ID = ?", rs -> rs.getLong(1), routeControlID);
    return value == null ? 0 : value;
  }

  @Override
  public DTORouteDeliveryDateInfo getRouteInfoForRouteControl(long routeControlID) throws ServerArchipelException {
    // null when no row has the id. Without a route, the route number is 0 and the description is
    // null.
    return firstRow("select RC.DRIVINGDATE, R.ROUTENUMBER, R.DESCRIPTION from ROUTECONTROL RC left join ROUTE R on R.ROUTE_ID = "
        + "RC.ROUTE_ID where RC.ROUTECONTROL_ID = ?", rs -> {
          DTORouteDeliveryDateInfo d = new DTORouteDeliveryDateInfo();
          d.setDeliveryDate(rs.getDate(1));
          d.setRouteNumber(rs.getInt(2));
          d.setRouteDescription(rs.getString(3));
          return d;
        }, routeControlID);
  }

  @Override
  public void updateRouteControlReturnStatus(long routeControlID, int returnStatus) throws ServerArchipelException {
    execute("update ROUTECONTROL set RETURNSTATUS = ? where ROUTECONTROL_ID = ?", returnStatus, routeControlID);
  }

  @Override
  public List<RouteControl> getRouteControlWithPAStatusImported(Date drivingDate, long routeID, long businessUnitID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getRouteControlWithPAStatusImported is not written yet");
  }

  /**
   * The milliseconds are bound as a timestamp, and both sides are truncated to the day, so any
   * time of day matches. Packing status 0 or 1, with NULL as 0, qualifies.
   */
  @Override
  public List<BPARouteControlDTO> getRouteControlsForBPA(long plantId, long routeControlDate) throws ServerArchipelException {
    // the plant's route controls that drive on the day (epoch millis) and are not packed yet
    return bpa("where RC.PLANT_ID = ? and trunc(RC.DRIVINGDATE) = trunc(cast(? as timestamp)) and nvl(RC.PACKINGSTATUS, 0) < 2", plantId,
        new java.sql.Timestamp(routeControlDate));
  }

  @Override
  public int processFillRouteStatusControl(PlantProcess plantProcess) throws SQLException {
    // Adds a ROUTESTATUSCONTROL row for each route control without one and refreshes the statuses of
    // the others. 0: done, 1: done with rows that failed, 2: failed.
    int failed = 0;
    try {
      // All ids are read first. A failure here, before any row changes, ends the method with an
      // SQLException that wraps the cause.
      ArrayList<Long> ids = ids("select ROUTECONTROL_ID from ROUTECONTROL");
      for (Long id : ids) {
        try {
          // The update runs first, and the insert runs only when it touched no row. So a route
          // control that already has a status row does not get a second one.
          if (execute("update ROUTESTATUSCONTROL set (SETTLEMENTSTATUS, INVOICESGENSTATUS, SOILCOUNTSTATUS, PACKINGSTATUS) = "
              + "(select SETTLEMENTSTATUS, INVOICESGENSTATUS, SOILCOUNTSTATUS, PACKINGSTATUS from ROUTECONTROL where ROUTECONTROL_ID = ?) "
              + "where ROUTECONTROL_ID = ?", id, id) == 0) {
            execute("insert into ROUTESTATUSCONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, SETTLEMENTSTATUS, INVOICESGENSTATUS, "
                + "SOILCOUNTSTATUS, PACKINGSTATUS) select ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, SETTLEMENTSTATUS, INVOICESGENSTATUS, "
                + "SOILCOUNTSTATUS, PACKINGSTATUS from ROUTECONTROL where ROUTECONTROL_ID = ?", id);
          }
        } catch (ServerArchipelException e) {
          // A failing id is counted, and the loop goes on with the next one.
          failed++;
        }
      }
      // For example, if two of five ids fail, the other three are still written and the method
      // returns 1.
      return failed == 0 ? 0 : 1;
    } catch (ServerArchipelException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  @Override
  public boolean isRouteControlSettledOrInProgress(long routeControlID) throws ServerArchipelException {
    // Checks for status 2 or higher using IN_PROGRESS. NULL is not turned into 0 here, so it never
    // matches.
    return firstRow("select 1 from ROUTECONTROL where ROUTECONTROL_ID = ? and SETTLEMENTSTATUS >= ?", rs -> Boolean.TRUE, routeControlID, IN_PROGRESS) != null;
  }

  @Override
  public long getRouteIDForRouteControlBulkPackingID(long routeControlBulkPackingID) throws ServerArchipelException {
    // 0 when the bulk packing row or its route control is missing.
    Long value = firstRow("select RC.ROUTE_ID from ROUTECONTROL RC, ROUTECONTROLBULKPACKING B where B.ROUTECONTROL_ID = RC.ROUTECONTROL_ID "
        + "and B.ROUTECONTROLBULKPACKING_ID = ?", rs -> rs.getLong(1), routeControlBulkPackingID);
    return value == null ? 0 : value;
  }

  @Override
  public TLARouteInfoDTO getRouteBasicInfoForTLA(long routeControlID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getRouteBasicInfoForTLA is not written yet");
  }

  @Override
  public List<DTORouteInfoForAssignToRoute> getRoutesForAssignToRoute(long routeId, long softwareCompanyId, Date deliveryDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getRoutesForAssignToRoute is not written yet");
  }

  @Override
  public long getRouteControlForPreviousWeek(long routeControlID) throws ServerArchipelException {
    // Finds the same route's route control exactly seven days earlier in date arithmetic; the
    // dates must match exactly, time of day included. Returns 0 when there is none.
    Long value = firstRow("select P.ROUTECONTROL_ID from ROUTECONTROL P, ROUTECONTROL RC where RC.ROUTECONTROL_ID = ? "
        + "and P.ROUTE_ID = RC.ROUTE_ID and P.DRIVINGDATE = RC.DRIVINGDATE - 7", rs -> rs.getLong(1), routeControlID);
    return value == null ? 0 : value;
  }

  @Override
  public Date getDrivingDate(long routeControlID) throws ServerArchipelException {
    // null when no row has the id.
    return firstRow("select DRIVINGDATE from ROUTECONTROL where ROUTECONTROL_ID = ?", rs -> rs.getDate(1), routeControlID);
  }

  @Override
  public void createRouteControlInternalBU(long routeControlID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.createRouteControlInternalBU is not written yet");
  }

  @Override
  public RouteControl getNextRouteControlByCode(String routeCode, Date drivingDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getNextRouteControlByCode is not written yet");
  }

  @Override
  public DTORouteControlPackingStatus updateRouteControlPackingStatus(RouteControl routeControl) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.updateRouteControlPackingStatus is not written yet");
  }

  @Override
  public List<RouteControl> getAllRouteControlsForCreditInvoiceAutomatic(long plantId, long networkId, Date date, boolean houseRouteChecked) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getAllRouteControlsForCreditInvoiceAutomatic is not written yet");
  }

  @Override
  public Long getNextAvailableDateToBeCreditedWithHouseRouteUnchecked(long routeId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getNextAvailableDateToBeCreditedWithHouseRouteUnchecked is not written yet");
  }

  @Override
  public Long getNextAvailableDateToBeCreditedWithHouseRouteChecked(long routeId, long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getNextAvailableDateToBeCreditedWithHouseRouteChecked is not written yet");
  }

  @Override
  public void updateSettlementStatusInProgress(long routeControlId) throws ServerArchipelException {
    // Raises the status to 2 only from below 2, with NULL read as 0; a higher status is never
    // lowered. For example, 0 becomes 2, while a row already at 2 or above keeps its value.
    execute("update ROUTECONTROL set SETTLEMENTSTATUS = ? where ROUTECONTROL_ID = ? and nvl(SETTLEMENTSTATUS, 0) < ?", IN_PROGRESS,
        routeControlId, IN_PROGRESS);
  }

  @Override
  public ArrayList<RouteControl> getAllRouteControlsForCreditInvoiceAutomaticHouseRouteNotChecked(long customerId, Date autoSettlementDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.getAllRouteControlsForCreditInvoiceAutomaticHouseRouteNotChecked is not written yet");
  }

  @Override
  public ArrayList<RouteControl> getAllRCsForAutomaticSettlementForCurrentPlant() throws ServerArchipelException {
    // Uses the plant of the session's current business unit, which must have a plant. Returns
    // unsettled route controls driving before now, oldest first.
    ArrayList<RouteControl> list = routeControls("where PLANT_ID = ? and nvl(SETTLEMENTSTATUS, 0) < ? and DRIVINGDATE < ? order by DRIVINGDATE",
        getSession().getCurrentBusinessUnit().getPlant().getID(), SETTLED, new Date(System.currentTimeMillis()));
    // the settlement log names each route by its number
    for (RouteControl rc : list) {
      // Runs one extra query per route control, since loadDetails reads the route separately.
      loadDetails(rc);
    }
    return list;
  }

  @Override
  public boolean hasCustomerAnUnsettledGeneratedInvoiceOnARouteOnRA(long customerId) throws ServerArchipelException {
    // True for any invoice of the customer on a route control below SETTLED, with NULL counted as
    // 0.
    return firstRow("select 1 from INVOICEHEADER IH, ROUTECONTROL RC where RC.ROUTECONTROL_ID = IH.ROUTECONTROL_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = ? and nvl(RC.SETTLEMENTSTATUS, 0) < ?", rs -> Boolean.TRUE, customerId, SETTLED) != null;
  }

  @Override
  public void updateStatusOfRouteControlAfterProcessingNote(PackingNote packingNote, boolean toInvoice) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDRouteControl.updateStatusOfRouteControlAfterProcessingNote is not written yet");
  }

  @Override
  public void loadSalesNoteCustomerList(RouteControl routeControl, long customerId) throws ServerArchipelException {
    // customerId is not used; the route control is loaded in full by loadInfo.
    loadInfo(routeControl);
  }

  @Override
  public List<BPARouteControlDTO> getRouteControlsForStepPacking(long plantId, long routeControlDate, int packingStep) throws ServerArchipelException {
    // packingStep is not used; the result is the same as getRouteControlsForBPA.
    return getRouteControlsForBPA(plantId, routeControlDate);
  }

  @Override
  public RouteControl getRouteControlInfoForMarkReadyForTransfer(long rcId) throws ServerArchipelException {
    // Returns the same minimal data as loadRouteControlMinInfo.
    return loadRouteControlMinInfo(rcId);
  }

}
