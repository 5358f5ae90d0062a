/*
 * Maps SOILTICKET rows to SoilTicket objects through the inherited create, store, remove and load,
 * and runs the route-control and stop queries and updates on them. bindFields and
 * readDataIntoObject move the fifteen COLUMNS in order; STOP_ID and SOILREASONABILITY are not
 * among them. Those two columns change only through the direct update statements here, and storing
 * an object leaves them unchanged. getCollection adds each customer's number and name.
 * deleteSoilTickets and lockSoilTicketsAndLines handle a ticket's SOILTICKETLINE rows together
 * with the ticket itself.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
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
 * SOILTICKET rows: the soil (dirty linen) count of a customer's stop on a route control, imported from the
 * soil-count files (ImportSoilCount) or entered, with its lines (SOILTICKETLINE); PROCESSED once invoiced.
 */
@Repository
@Scope("prototype")
public class PDSoilTicket extends PersistenceDelegate<SoilTicket> implements IPDSoilTicket {

  /**
   * Column order shared by CREATE, STORE, bindFields and readDataIntoObject: id first, then
   * fourteen columns.
   */
  static final String COLUMNS = "SOILTICKET_ID, COUNTDATE, CUSTOMER_LINK_ID, INVOICEDATE, INVOICENUMBER, PROCESSBUSINESSUNIT_ID, ROUTECONTROL_ID, ROUTESTOPNUMBER, SOILTICKETNUMBER, EMPLOYEE_ID, EXPORTDATE, IMPORTDATE, PROCESSED, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from SOILTICKET ";

  public PDSoilTicket() {
    TABLE_FIELDS = COLUMNS;
    ID_TABLE = "SOILTICKET";
    CREATE = "insert into SOILTICKET (" + COLUMNS + ") values (" + getParams(15) + ")";
    STORE = "update SOILTICKET set COUNTDATE = ?, CUSTOMER_LINK_ID = ?, INVOICEDATE = ?, INVOICENUMBER = ?, PROCESSBUSINESSUNIT_ID = ?, ROUTECONTROL_ID = ?, ROUTESTOPNUMBER = ?, SOILTICKETNUMBER = ?, EMPLOYEE_ID = ?, EXPORTDATE = ?, IMPORTDATE = ?, PROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILTICKET_ID = ?";
    REMOVE = "delete from SOILTICKET where SOILTICKET_ID = ?";
    LOAD = SELECT + "where SOILTICKET_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SOILTICKET where SOILTICKET_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, SoilTicket po, long sysUserID, int i) throws SQLException {
    // Binds the fourteen columns after the id in STORE's set order and returns the next index,
    // which is the id mark for STORE.
    stmt.setDate(i++, po.getCountDate());
    setRef(stmt, i++, po.getCustomer());
    stmt.setDate(i++, po.getInvoiceDate());
    stmt.setLong(i++, po.getInvoiceNumber());
    setRef(stmt, i++, po.getProcessBusinessUnit());
    setRef(stmt, i++, po.getRouteControl());
    stmt.setInt(i++, po.getRouteStopNumber());
    stmt.setInt(i++, po.getSoilTicketNumber());
    setRef(stmt, i++, po.getEmployee());
    stmt.setDate(i++, po.getExportDate());
    stmt.setDate(i++, po.getImportDate());
    // PROCESSED is stored as 1 or 0.
    stmt.setInt(i++, po.getProcessed() ? 1 : 0);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, SoilTicket po, int i) throws SQLException {
    po.setID(rs.getLong(i++));
    po.setCountDate(rs.getDate(i++));
    long customerID = rs.getLong(i++);
    // getLong returns 0 for NULL, so a missing key becomes null; a positive id becomes a reference
    // that carries only the id.
    po.setCustomer(customerID > 0 ? new Customer(customerID) : null);
    po.setInvoiceDate(rs.getDate(i++));
    po.setInvoiceNumber(rs.getLong(i++));
    long processBusinessUnitID = rs.getLong(i++);
    po.setProcessBusinessUnit(processBusinessUnitID > 0 ? new BusinessUnit(processBusinessUnitID) : null);
    long routeControlID = rs.getLong(i++);
    po.setRouteControl(routeControlID > 0 ? new RouteControl(routeControlID) : null);
    po.setRouteStopNumber(rs.getInt(i++));
    po.setSoilTicketNumber(rs.getInt(i++));
    long employeeID = rs.getLong(i++);
    po.setEmployee(employeeID > 0 ? new Employee(employeeID) : null);
    po.setExportDate(rs.getDate(i++));
    po.setImportDate(rs.getDate(i++));
    // Only 1 reads as processed, so a NULL (read as 0) or any other value reads as not processed.
    po.setProcessed(rs.getInt(i++) == 1);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private SoilTicket readRow(ResultSet rs) throws SQLException {
    SoilTicket po = new SoilTicket();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<SoilTicket> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  /** Selection properties of SoilTicket: the linked objects are their id columns, the rest the upper-cased name. */
  @Override
  public String getDBColumnByProperty(String property) {
    // Locale.ROOT keeps the upper-casing independent of the server's locale, so countDate always
    // becomes COUNTDATE.
    switch (property) {
      case "routeControl":
        return "ROUTECONTROL_ID";
      case "customer":
        return "CUSTOMER_LINK_ID";
      case "processBusinessUnit":
        return "PROCESSBUSINESSUNIT_ID";
      case "employee":
        return "EMPLOYEE_ID";
      default:
        return property.toUpperCase(java.util.Locale.ROOT);
    }
  }

  @Override
  public ArrayList<SoilTicket> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    ArrayList<SoilTicket> result = rows(SELECT + (where == null ? "" : "where " + where) + " order by SOILTICKET_ID", sc, this::readRow);
    // the exports and prints show the customer's number and name
    for (SoilTicket st : result) {
      if (st.getCustomer() != null) {
        Customer c = st.getCustomer();
        firstRow("select CUSTOMERNUMBER, NAME from CUSTOMER where CUSTOMER_ID = ?", rs -> {
          c.setNumber(rs.getLong(1));
          c.setName(rs.getString(2));
          return c;
        }, c.getID());
      }
    }
    return result;
  }

  @Override
  public ArrayList getSoilTicketNumbersForRouteControls(List<RouteControl> rcs, boolean routeEdit) throws ServerArchipelException {
    ArrayList<Long> ids = new ArrayList<>();
    for (RouteControl rc : rcs) {
      ids.add(rc.getID());
    }
    // An empty list returns early, because no marks would leave an invalid in clause.
    if (ids.isEmpty()) {
      return new ArrayList<>();
    }
    // addMarksInSQLStatement gives the in list its marks, one for each id; with routeEdit set, nvl
    // counts a NULL PROCESSED as 0 so only unprocessed tickets count; tickets numbered 12, 12 and
    // 15 give [12, 15].
    return rows("select distinct SOILTICKETNUMBER from SOILTICKET where ROUTECONTROL_ID in " + addMarksInSQLStatement(ids.size())
        + (routeEdit ? " and nvl(PROCESSED, 0) = 0" : "") + " order by SOILTICKETNUMBER", rs -> rs.getInt(1), ids.toArray());
  }

  @Override
  public void updateRouteControl(long soilTicketId, RouteControl routeControl, Stop stop) throws ServerArchipelException {
    // A null route control or stop writes SQL NULL into its column.
    execute("update SOILTICKET set ROUTECONTROL_ID = ?, STOP_ID = ? where SOILTICKET_ID = ?", routeControl == null ? null
        : routeControl.getID(), stop == null ? null : stop.getID(), soilTicketId);
  }

  @Override
  public void updateSoilReasonability(PersistentObject persistentObject) throws ServerArchipelException {
    execute("update SOILTICKET set SOILREASONABILITY = 1 where SOILTICKET_ID = ?", persistentObject.getID());
  }

  @Override
  public void deleteSoilTickets(long idRouteControl) throws ServerArchipelException {
    // The lines must go first: their subquery finds the tickets by route control, and once the
    // tickets are deleted it would find none and the lines would stay.
    execute("delete from SOILTICKETLINE where SOILTICKET_ID in (select SOILTICKET_ID from SOILTICKET where ROUTECONTROL_ID = ?)",
        idRouteControl);
    execute("delete from SOILTICKET where ROUTECONTROL_ID = ?", idRouteControl);
  }

  @Override
  public void lockSoilTicketsAndLines(long idRouteControl) throws ServerArchipelException {
    // The rows read are discarded; the select for update only takes the row locks, first on the
    // tickets, then on their lines, and holds them until the transaction ends.
    rows("select SOILTICKET_ID from SOILTICKET where ROUTECONTROL_ID = ? for update", rs -> rs.getLong(1), idRouteControl);
    rows("select SOILTICKETLINE_ID from SOILTICKETLINE where SOILTICKET_ID in (select SOILTICKET_ID from SOILTICKET "
        + "where ROUTECONTROL_ID = ?) for update", rs -> rs.getLong(1), idRouteControl);
  }

  @Override
  public ArrayList getOutstandingTickets(long fromRouteID, long plantID) throws ServerArchipelException {
    // the customer's (first argument) soil tickets of the business unit that no invoice took yet
    return rows("where CUSTOMER_LINK_ID = ? and PROCESSBUSINESSUNIT_ID = ? and nvl(PROCESSED, 0) = 0 order by COUNTDATE", fromRouteID, plantID);
  }

  @Override
  public int getNoOfCopiesToPrint(long soilTicketId) throws ServerArchipelException {
    // the customer's setting, at least one copy
    long copies = id("select CBI.SOILTICKETCOPIES from CUSTOMERBILLINGINFO CBI, SOILTICKET ST where "
        + "CBI.CUSTOMER_ID = ST.CUSTOMER_LINK_ID and ST.SOILTICKET_ID = ?", soilTicketId);
    // A setting of 3 gives 3 copies; 0 or less gives 1.
    return copies > 0 ? (int) copies : 1;
  }

  @Override
  public void disconnectSoilTicketFromRouteControl(long newRouteControlID, long soilTicketId) throws ServerArchipelException {
    // An id of 0 or less writes NULL; the stop is always cleared.
    execute("update SOILTICKET set ROUTECONTROL_ID = ?, STOP_ID = null where SOILTICKET_ID = ?", newRouteControlID > 0
        ? newRouteControlID : null, soilTicketId);
  }

  @Override
  public void moveSoilTicketToNewRoute(long oldRCID, long newRCID, long routeId, long oldStopId, long newStopId) throws ServerArchipelException {
    // Moves every ticket on the old route control and old stop; "STOP_ID = ?" never matches NULL,
    // so tickets without a stop stay where they are.
    execute("update SOILTICKET set ROUTECONTROL_ID = ?, STOP_ID = ? where ROUTECONTROL_ID = ? and STOP_ID = ?", newRCID, newStopId,
        oldRCID, oldStopId);
  }

  @Override
  public ArrayList getSoilTicketsForStop(long stopId) throws ServerArchipelException {
    // The where clause is added after the shared SELECT and compares STOP_ID, a column that is not
    // in COLUMNS.
    return rows("where STOP_ID = ? order by SOILTICKETNUMBER", stopId);
  }

}
