/*
 * Maps rows of the ROUTECONTROLBULKPACKSTOP table to RouteControlBulkPackStop objects and back,
 * and runs the route-level bulk-packing queries built on that table. The instance initializer
 * gives the base class this table's insert, update, delete, single-row select and lock statements.
 * getCollection, loadInfo and createOrStore bind and read columns by a running index that must
 * follow the column order of those statements. insertDataForRouteControlBulkPackStop fills the
 * table for one route control from its packing note lines with a single MERGE;
 * getBulkPackingProductsForBPA2 then lists those rows for display, and the small lookup methods
 * check single rows or links. Every statement uses the connection from Transaction.getConnection,
 * and the query methods pass errors to ExceptionHandlerServer.handle and then return a default or
 * partial result.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteControlBulkPackStop;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.bpa.response.BPARouteControlBulkPacking;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteControlBulkPackStop extends PersistenceDelegate<RouteControlBulkPackStop> implements IPDRouteControlBulkPackStop {

  {
    // Runs for every instance before the constructor body, so each delegate carries this table's
    // SQL in the inherited statement fields. The column order of the insert and update must stay
    // aligned with the bind order in createOrStore, and the single-row select with the read order
    // in loadInfo.
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    // The lock statement reads the audit columns with FOR UPDATE, so the row stays locked by the
    // current transaction until it commits or rolls back.
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }

  /**
   * @see obvatia.dal.PersistenceDelegate#getCollection(SelectionCriteria)
   */
  public ArrayList<RouteControlBulkPackStop> getCollection(SelectionCriteria sc) throws ServerArchipelException {

    // Uses the connection of the current transaction; only the statement and result set are closed
    // in finally, and the connection is left to the caller's transaction.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    ArrayList<RouteControlBulkPackStop> al = new ArrayList<RouteControlBulkPackStop>();

    try {
      String sqlWhere;
      // The base query ends in 'where 0 = 0', so criteria can always be appended with a leading
      // AND, without checking whether a WHERE already exists. For example, a where text of
      // 'ROUTECONTROL_ID = ?' yields '... where 0 = 0 AND ROUTECONTROL_ID = ?'.
      String sqlStatement = getSQLSelectAll();

      sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      stmt = con.prepareStatement(sqlStatement);
      // Parameters are bound only when getSQLWhere produced a clause; with a null clause the
      // statement has no placeholders and selects every row of the table.
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();

      while (rs.next()) {
        // The index restarts at 1 for each row and advances once per column, so the setters below
        // must follow the select list of getSQLSelectAll in exact order. Adding a column there
        // means adding a read here at the same position.
        int index = 1;
        RouteControlBulkPackStop routeControlBulkPackStop = new RouteControlBulkPackStop(rs.getLong(index++));

        // Referenced objects are built from their ID alone. getLong returns 0 for SQL NULL, so a
        // missing route control, stop, product, size or finishing method becomes an object with ID
        // 0 rather than a null reference.
        routeControlBulkPackStop.setRouteControl(new RouteControl(rs.getLong(index++)));
        routeControlBulkPackStop.setStopNumber(rs.getInt(index++));
        routeControlBulkPackStop.setStop(new Stop(rs.getLong(index++)));
        routeControlBulkPackStop.setProductLink(new ProductLink(rs.getLong(index++)));
        routeControlBulkPackStop.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
        routeControlBulkPackStop.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
        routeControlBulkPackStop.setCustomProductCode(rs.getString(index++));
        routeControlBulkPackStop.setCustomProductDescription(rs.getString(index++));
        routeControlBulkPackStop.setBundleSize(rs.getInt(index++));
        routeControlBulkPackStop.setType(rs.getInt(index++));
        routeControlBulkPackStop.setQuantityToBePacked(rs.getInt(index++));
        routeControlBulkPackStop.setQuantityPacked(rs.getInt(index++));
        // The two stock location columns are nullable, so wasNull is checked right after each
        // getLong to tell a real NULL from the value 0 and to leave the reference null in that
        // case.
        long activeStockLocationID = rs.getLong(index++);
        if (rs.wasNull()) {
          routeControlBulkPackStop.setActiveStockLocation(null);
        } else {
          routeControlBulkPackStop.setActiveStockLocation(new ActiveStockLocation(activeStockLocationID));
        }
        long passiveStockLocationID = rs.getLong(index++);
        if (rs.wasNull()) {
          routeControlBulkPackStop.setPassiveStockLocation(null);
        } else {
          routeControlBulkPackStop.setPassiveStockLocation(new StockRoomLocation(passiveStockLocationID));
        }
        // Only the exact string Y counts as active; N, any other text or NULL gives false.
        routeControlBulkPackStop.setActive("Y".equals(rs.getString(index++)));
        routeControlBulkPackStop.setSystemUserID(rs.getLong(index++));
        routeControlBulkPackStop.setTimestamp(rs.getTimestamp(index++));

        al.add(routeControlBulkPackStop);
      }

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return al;
    } finally {
      // Runs in finally, so the result set and statement are closed on the normal path and on the
      // handler path alike.
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  /**
   * @see obvatia.dal.PersistenceDelegate#loadInfo(PreparedStatement, RouteControlBulkPackStop)
   */
  public void loadInfo(PreparedStatement stmt, RouteControlBulkPackStop routeControlBulkPackStop) throws SQLException {
    // The same counter serves the single bind and the reads. After the ID is bound at position 1
    // it stands at 2, so reading starts with ROUTECONTROL_ID and skips the ID column, whose value
    // the object already holds.
    int index = 1;
    ResultSet rs = null;

    try {
      stmt.setLong(index++, routeControlBulkPackStop.getID());
      rs = stmt.executeQuery();

      if (rs.next()) {

        routeControlBulkPackStop.setRouteControl(new RouteControl(rs.getLong(index++)));
        routeControlBulkPackStop.setStopNumber(rs.getInt(index++));
        routeControlBulkPackStop.setStop(new Stop(rs.getLong(index++)));
        routeControlBulkPackStop.setProductLink(new ProductLink(rs.getLong(index++)));
        routeControlBulkPackStop.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
        routeControlBulkPackStop.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
        routeControlBulkPackStop.setCustomProductCode(rs.getString(index++));
        routeControlBulkPackStop.setCustomProductDescription(rs.getString(index++));
        routeControlBulkPackStop.setBundleSize(rs.getInt(index++));
        routeControlBulkPackStop.setType(rs.getInt(index++));
        routeControlBulkPackStop.setQuantityToBePacked(rs.getInt(index++));
        routeControlBulkPackStop.setQuantityPacked(rs.getInt(index++));
        long activeStockLocationID = rs.getLong(index++);
        if (rs.wasNull()) {
          routeControlBulkPackStop.setActiveStockLocation(null);
        } else {
          routeControlBulkPackStop.setActiveStockLocation(new ActiveStockLocation(activeStockLocationID));
        }
        long passiveStockLocationID = rs.getLong(index++);
        if (rs.wasNull()) {
          routeControlBulkPackStop.setPassiveStockLocation(null);
        } else {
          routeControlBulkPackStop.setPassiveStockLocation(new StockRoomLocation(passiveStockLocationID));
        }
        routeControlBulkPackStop.setActive("Y".equals(rs.getString(index++)));
        routeControlBulkPackStop.setSystemUserID(rs.getLong(index++));
        routeControlBulkPackStop.setTimestamp(rs.getTimestamp(index++));

        /** else throw SQLException Record not found */
      } else {
        // An absent row is signalled as an SQLException whose error code is NO_DATA_FOUND, with
        // empty message and SQL state, so callers recognise the case by that code.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    } finally {
      // Only the result set is closed here; the statement was passed in and stays with the caller.
      DbUtils.close(rs);
    }
  }

  /**
   * @see obvatia.dal.PersistenceDelegate#loadDetails(RouteControlBulkPackStop)
   */
  public void loadDetails(RouteControlBulkPackStop routeControlBulkPackStop) throws ServerArchipelException {
  }

  /**
   * Shared body of create and store: binds every column in the order of the insert or update text,
   * then executes it. When create_ is true, a new ID is fetched, stored on the object and bound at
   * position 1, so the 17 data columns go to positions 2 to 18. When it is false, they go to 1 to
   * 17 and the ID is bound at 18 for the WHERE clause. Returns the new ID on create and 0 on
   * store.
   */
  public long createOrStore(PreparedStatement stmt, RouteControlBulkPackStop routeControlBulkPackStop, long sysUserID, boolean create_)
      throws SQLException {
    long id = 0L;

    int index = 1;

    if (create_) {
      try {
        // The next ID is requested by table name before the insert; any failure from
        // getTableNextID is rethrown as an SQLException carrying the localized message
        // msgFail_to_get_nextID.
        id = getTableNextID("ROUTECONTROLBULKPACKSTOP");

      } catch (Exception ex) {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      // The ID is set on the object before the statement runs, so the object holds it even if
      // executeUpdate later fails.
      routeControlBulkPackStop.setID(id);
      stmt.setLong(index++, routeControlBulkPackStop.getID());
    }

    // getID is called directly on the route control, stop, product link, size definition link and
    // finishing method, so these five references must be non-null before create or store is
    // called; only the two stock locations may be null.
    stmt.setLong(index++, routeControlBulkPackStop.getRouteControl().getID());
    stmt.setInt(index++, routeControlBulkPackStop.getStopNumber());
    stmt.setLong(index++, routeControlBulkPackStop.getStop().getID());
    stmt.setLong(index++, routeControlBulkPackStop.getProductLink().getID());
    stmt.setLong(index++, routeControlBulkPackStop.getSizeDefinitionLink().getID());
    stmt.setLong(index++, routeControlBulkPackStop.getFinishingMethod().getID());
    stmt.setString(index++, routeControlBulkPackStop.getCustomProductCode());
    stmt.setString(index++, routeControlBulkPackStop.getCustomProductDescription());
    stmt.setInt(index++, routeControlBulkPackStop.getBundleSize());
    stmt.setInt(index++, routeControlBulkPackStop.getType());
    stmt.setInt(index++, routeControlBulkPackStop.getQuantityToBePacked());
    stmt.setInt(index++, routeControlBulkPackStop.getQuantityPacked());
    // A null stock location is written as SQL NULL of type NUMERIC, which getCollection and
    // loadInfo turn back into a null reference through wasNull.
    if (routeControlBulkPackStop.getActiveStockLocation() == null) {
      stmt.setNull(index++, java.sql.Types.NUMERIC);
    } else {
      stmt.setLong(index++, routeControlBulkPackStop.getActiveStockLocation().getID());
    }
    if (routeControlBulkPackStop.getPassiveStockLocation() == null) {
      stmt.setNull(index++, java.sql.Types.NUMERIC);
    } else {
      stmt.setLong(index++, routeControlBulkPackStop.getPassiveStockLocation().getID());
    }
    // The boolean flag is stored as Y or N, matching the test in the readers.
    stmt.setString(index++, routeControlBulkPackStop.isActive() ? "Y" : "N");
    // The audit columns come from the arguments and the clock, not from the object. The caller's
    // user ID and the current server time are written, and the object's own systemUserID and
    // timestamp fields are left unchanged.
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

    // For store, seventeen data binds move the index from 1 to 18. The ID is then bound at 18
    // without incrementing, matching the last placeholder in the update's WHERE clause.
    if (!create_) {
      stmt.setLong(index, routeControlBulkPackStop.getID());
    }

    int rows = stmt.executeUpdate();

    // An update that touches no row means the ID does not exist; it is reported with the same
    // NO_DATA_FOUND code as loadInfo. The row count of an insert is not checked.
    if (!create_) {
      if (rows == 0) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    }
    return id;
  }

  /**
   * @see PersistenceDelegate#create(PreparedStatement, obvatia.bl.general.BaseBO, long)
   */
  public long create(PreparedStatement stmt, RouteControlBulkPackStop routeControlBulkPackStop, long sysUserID) throws SQLException {
    // Passes create_ as true, so the returned value is the ID that createOrStore has just
    // generated and set on the object.
    return createOrStore(stmt, routeControlBulkPackStop, sysUserID, true);
  }

  /**
   * @see PersistenceDelegate#store(PreparedStatement, obvatia.bl.general.BaseBO, long)
   */
  public void store(PreparedStatement stmt, RouteControlBulkPackStop routeControlBulkPackStop, long sysUserID) throws SQLException {
    // The update path of createOrStore returns 0, which is discarded here.
    createOrStore(stmt, routeControlBulkPackStop, sysUserID, false);
  }

  /**
   * The column order here is the read order of getCollection; the constant 'where 0 = 0' lets
   * getCollection append criteria with AND.
   */
  private static String getSQLSelectAll() {
    return "select ROUTECONTROLBULKPACKSTOP_ID,\r\n" +
        "       ROUTECONTROL_ID,\r\n" +
        "       STOPNUMBER,\r\n" +
        "       STOP_ID,\r\n" +
        "       PRODUCT_LINK_ID,\r\n" +
        "       SIZEDEFINITION_LINK_ID,\r\n" +
        "       FINISHINGMETHOD_ID,\r\n" +
        "       CUSTOMPRODUCTCODE,\r\n" +
        "       CUSTOMPRODUCTDESCRIPTION,\r\n" +
        "       BUNDLESIZE,\r\n" +
        "       TYPE,\r\n" +
        "       QUANTITYTOBEPACKED,\r\n" +
        "       QUANTITYPACKED,\r\n" +
        "       ACTIVESTOCKLOCATION_ID,\r\n" +
        "       PASSIVESTOCKLOCATION_ID,\r\n" +
        "       ACTIVE,\r\n" +
        "       SYSTEMUSER_ID,\r\n" +
        "       TIMESTAMP \r\n" +
        "  from ROUTECONTROLBULKPACKSTOP\r\n" +
        " where 0 = 0";
  }

  /**
   * Same select list as getSQLSelectAll, restricted by a single ID placeholder; loadInfo binds
   * that ID and reads from the second column onward.
   */
  private static String getSQLSelectOneRecord() {
    return "select ROUTECONTROLBULKPACKSTOP_ID,\r\n" +
        "       ROUTECONTROL_ID,\r\n" +
        "       STOPNUMBER,\r\n" +
        "       STOP_ID,\r\n" +
        "       PRODUCT_LINK_ID,\r\n" +
        "       SIZEDEFINITION_LINK_ID,\r\n" +
        "       FINISHINGMETHOD_ID,\r\n" +
        "       CUSTOMPRODUCTCODE,\r\n" +
        "       CUSTOMPRODUCTDESCRIPTION,\r\n" +
        "       BUNDLESIZE,\r\n" +
        "       TYPE,\r\n" +
        "       QUANTITYTOBEPACKED,\r\n" +
        "       QUANTITYPACKED,\r\n" +
        "       ACTIVESTOCKLOCATION_ID,\r\n" +
        "       PASSIVESTOCKLOCATION_ID,\r\n" +
        "       ACTIVE,\r\n" +
        "       SYSTEMUSER_ID,\r\n" +
        "       TIMESTAMP \r\n" +
        "  from ROUTECONTROLBULKPACKSTOP\r\n" +
        " where ROUTECONTROLBULKPACKSTOP_ID = ?";
  }

  /**
   * Eighteen columns with the ID first, so the placeholder count passed to getParams is 18. It
   * must change together with the column list and the binds in createOrStore.
   */
  private static String getSQLInsert() {
    return "insert into ROUTECONTROLBULKPACKSTOP\r\n" +
        "  (ROUTECONTROLBULKPACKSTOP_ID,\r\n" +
        "   ROUTECONTROL_ID,\r\n" +
        "   STOPNUMBER,\r\n" +
        "   STOP_ID,\r\n" +
        "   PRODUCT_LINK_ID,\r\n" +
        "   SIZEDEFINITION_LINK_ID,\r\n" +
        "   FINISHINGMETHOD_ID,\r\n" +
        "   CUSTOMPRODUCTCODE,\r\n" +
        "   CUSTOMPRODUCTDESCRIPTION,\r\n" +
        "   BUNDLESIZE,\r\n" +
        "   TYPE,\r\n" +
        "   QUANTITYTOBEPACKED,\r\n" +
        "   QUANTITYPACKED,\r\n" +
        "   ACTIVESTOCKLOCATION_ID,\r\n" +
        "   PASSIVESTOCKLOCATION_ID,\r\n" +
        "   ACTIVE,\r\n" +
        "   SYSTEMUSER_ID,\r\n" +
        "   TIMESTAMP)\r\n" +
        "values(" + getParams(18) + ")";
  }

  /**
   * Seventeen assignments followed by the ID in the WHERE clause. The mix of tabs and spaces in
   * the text is only whitespace and does not affect the statement.
   */
  private static String getSQLUpdate() {
    return "update ROUTECONTROLBULKPACKSTOP\r\n" +
        "   set ROUTECONTROL_ID          = ?,\r\n" +
        "       STOPNUMBER         \t\t\t= ?,\r\n" +
        "       STOP_ID          \t\t\t\t= ?,\r\n" +
        "       PRODUCT_LINK_ID   \t\t\t\t= ?,\r\n" +
        "       SIZEDEFINITION_LINK_ID   = ?,\r\n" +
        "       FINISHINGMETHOD_ID      \t= ?,\r\n" +
        "       CUSTOMPRODUCTCODE        = ?,\r\n" +
        "       CUSTOMPRODUCTDESCRIPTION = ?,\r\n" +
        "       BUNDLESIZE               = ?,\r\n" +
        "       TYPE                     = ?,\r\n" +
        "       QUANTITYTOBEPACKED       = ?,\r\n" +
        "       QUANTITYPACKED           = ?,\r\n" +
        "       ACTIVESTOCKLOCATION_ID   = ?,\r\n" +
        "       PASSIVESTOCKLOCATION_ID  = ?,\r\n" +
        "       ACTIVE                   = ?,\r\n" +
        "       SYSTEMUSER_ID            = ?,\r\n" +
        "       TIMESTAMP                = ?\r\n" +
        " where ROUTECONTROLBULKPACKSTOP_ID = ?";
  }

  /**
   * One placeholder, bound with the row ID.
   */
  private static String getSQLDelete() {
    return "delete from ROUTECONTROLBULKPACKSTOP " +
        " where ROUTECONTROLBULKPACKSTOP_ID = ?";
  }

  /**
   * Reads the user and timestamp of one row and locks it with FOR UPDATE, so writers in other
   * transactions wait until this transaction ends.
   */
  private static String getLockAndGetUpdateInfo() {
    return "select SYSTEMUSER_ID, timestamp\r\n" +
        "  from ROUTECONTROLBULKPACKSTOP\r\n" +
        " where ROUTECONTROLBULKPACKSTOP_ID = ?\r\n" +
        "   for update";
  }

  /**
   * Creates bulk-packing rows for one route control from its packing note lines in a single MERGE.
   * Lines are grouped per stop and per product, size and finishing method, and the amounts still
   * to be delivered are summed into QUANTITYTOBEPACKED. The MERGE has only a when-not-matched
   * branch, so combinations that already have a row keep their values, and a repeat call adds only
   * combinations that are new since the last call. Errors are passed to the handler, after which
   * the method returns.
   */
  public void insertDataForRouteControlBulkPackStop(long routeControlID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      // The custom product code and description come from PRODUCTLISTPERCUSTOMER. First the
      // highest value is taken among entries whose active period contains the route's driving
      // date. If none exists, the highest value among all entries for that customer, product, size
      // and finishing method is used. The outer max collapses each group to one value.
      String sqlStatement = "merge into ROUTECONTROLBULKPACKSTOP RCBPS\r\n" +
          "using (select RC.ROUTECONTROL_ID,\r\n" +
          "              S.STOPNUMBER,\r\n" +
          "              S.STOP_ID,\r\n" +
          "              RC.DRIVINGDATE,\r\n" +
          "              S.CUSTOMER_LINK_ID,\r\n" +
          "              PNL.PRODUCT_ID,\r\n" +
          "              PNL.SIZEDEFINITION_ID,\r\n" +
          "              PNL.FINISHINGMETHOD_ID,\r\n" +
          "              max(NVL((select max(PLPC.CUSTOMCODE)\r\n" +
          "                        from PRODUCTLISTPERCUSTOMER PLPC\r\n" +
          "                       where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
          "                         and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" +
          "                         and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" +
          "                         and PLPC.FINISHINGMETHOD_ID =\r\n" +
          "                             PNL.FINISHINGMETHOD_ID\r\n" +
          "                         and PLPC.DATEACTIVE <= RC.DRIVINGDATE\r\n" +
          "                         and PLPC.DATEINACTIVE >= RC.DRIVINGDATE),\r\n" +
          "                      (select max(PLPC.CUSTOMCODE)\r\n" +
          "                         from PRODUCTLISTPERCUSTOMER PLPC\r\n" +
          "                        where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
          "                          and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" +
          "                          and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" +
          "                          and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID))) PRODUCTCODE,\r\n" +
          "              max(NVL((select max(PLPC.CUSTOMDESCRIPTION)\r\n" +
          "                        from PRODUCTLISTPERCUSTOMER PLPC\r\n" +
          "                       where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
          "                         and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" +
          "                         and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" +
          "                         and PLPC.FINISHINGMETHOD_ID =\r\n" +
          "                             PNL.FINISHINGMETHOD_ID\r\n" +
          "                         and PLPC.DATEACTIVE <= RC.DRIVINGDATE\r\n" +
          "                         and PLPC.DATEINACTIVE >= RC.DRIVINGDATE),\r\n" +
          "                      (select max(PLPC.CUSTOMDESCRIPTION)\r\n" +
          "                         from PRODUCTLISTPERCUSTOMER PLPC\r\n" +
          "                        where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
          "                          and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" +
          "                          and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" +
          "                          and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID))) PRODUCTDESCRIPTION,\r\n" +

          "              case\r\n" +
          "                when PEI.SPECIFICBULKPACKINGTYPE = 1 then\r\n" +
          "                 1\r\n" +
          "                when PEI.SPECIFICBULKPACKINGTYPE = 2 then\r\n" +
          "\t\t\t\t\t\t\t\t 2\r\n" +
          "                when PEI.SPECIFICBULKPACKINGTYPE = 0 or\r\n" +
          "                     PEI.SPECIFICBULKPACKINGTYPE is null then\r\n" +
          "                 case\r\n" +
          "                   when P.BULKPACKINGACTIVESTOCKTYPE = 0 then\r\n" +
          "\t\t\t\t\t\t\t\t\t4\r\n" +
          "                   else\r\n" +
          "                    P.BULKPACKINGACTIVESTOCKTYPE\r\n" +
          "                 end\r\n" +
          "              end BULKPACKINGACTIVESTOCKTYPE,\r\n" +

          "              PS.PACKINGAMOUNT,\r\n" +
          "              sum(PNL.TOBEDELIVEREDAMOUNT) TOBEDELIV,\r\n" +

          "              NVL((select X.ACTIVESTOCKLOCATION_ID\r\n" +
          "                    from (select AC.ACTIVESTOCKLOCATION_ID\r\n" +
          "                            from ACTIVESTOCKLOCATIONCONTENT AC\r\n" +
          "                            join ACTIVESTOCKLOCATION AL\r\n" +
          "                              on AL.ACTIVESTOCKLOCATION_ID =\r\n" +
          "                                 AC.ACTIVESTOCKLOCATION_ID\r\n" +
          "                            join BUSINESSUNIT B\r\n" +
          "                              on B.BUSINESSUNIT_ID = AL.BUSINESSUNIT_ID\r\n" +
          "                           where AL.MULTIPLESTORAGEALLOWED = ? \r\n" +
          "                             and AL.ACTIVE = ? \r\n" +
          "                             and B.PLANT_ID = RC.PLANT_ID\r\n" +
          "                             and (((AC.CUSTOMER_ID = S.CUSTOMER_LINK_ID or AC.CUSTOMER_ID = C.OTHERCUSTOMER_ID) and\r\n" +
          "                                 (PEI.SPECIFICBULKPACKINGTYPE = 2 or\r\n" +
          "                                 ((PEI.SPECIFICBULKPACKINGTYPE = 0 or\r\n" +
          "                                 PEI.SPECIFICBULKPACKINGTYPE is null) and\r\n" +
          "                                 P.BULKPACKINGACTIVESTOCKTYPE = 2 )) or\r\n" +
          "                                 (AC.CUSTOMER_ID is null and\r\n" +
          "                                 P.BULKPACKINGACTIVESTOCKTYPE = 3)))\r\n" +
          "                             and AC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" +
          "                             and AC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" +
          "                             and AC.FINISHINGMETHOD_ID =\r\n" +
          "                                 PNL.FINISHINGMETHOD_ID -- exact match on finishingmethod\r\n" +
          "                           order by AL.PRIORITY, AL.SECTION, AL.LOCATION) X\r\n" +
          "                   where ROWNUM = 1),\r\n" +
          "                  (select X.ACTIVESTOCKLOCATION_ID\r\n" +
          "                     from (select AC.ACTIVESTOCKLOCATION_ID\r\n" +
          "                             from ACTIVESTOCKLOCATIONCONTENT AC\r\n" +
          "                             join ACTIVESTOCKLOCATION AL\r\n" +
          "                               on AL.ACTIVESTOCKLOCATION_ID =\r\n" +
          "                                  AC.ACTIVESTOCKLOCATION_ID\r\n" +
          "                             join BUSINESSUNIT B\r\n" +
          "                               on B.BUSINESSUNIT_ID = AL.BUSINESSUNIT_ID\r\n" +
          "                            where AL.MULTIPLESTORAGEALLOWED = 'Y'\r\n" +
          "                              and AL.ACTIVE = 'Y'\r\n" +
          "                              and B.PLANT_ID = RC.PLANT_ID\r\n" +
          "                              and (((AC.CUSTOMER_ID = S.CUSTOMER_LINK_ID or AC.CUSTOMER_ID = C.OTHERCUSTOMER_ID) and\r\n" +
          "                                  (PEI.SPECIFICBULKPACKINGTYPE = 2 or\r\n" +
          "                                  ((PEI.SPECIFICBULKPACKINGTYPE = 0 or\r\n" +
          "                                  PEI.SPECIFICBULKPACKINGTYPE is null) and\r\n" +
          "                                  P.BULKPACKINGACTIVESTOCKTYPE = 2)) or\r\n" +
          "                                  (AC.CUSTOMER_ID is null and\r\n" +
          "                                  P.BULKPACKINGACTIVESTOCKTYPE = 3)))\r\n" +
          "                              and AC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" +
          "                              and AC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" +
          "                              and AC.FINISHINGMETHOD_ID is null -- finishingmethod null\r\n" +
          "                            order by AL.PRIORITY, AL.SECTION, AL.LOCATION) X\r\n" +
          "                    where ROWNUM = 1)) ACTIVESTOCKLOCATION\r\n" +

          "         from ROUTECONTROL RC\r\n" +
          "         join STOP S\r\n" +
          "           on S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" +
          "         join PACKINGNOTE PN\r\n" +
          "           on PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" +
          "         join PACKINGNOTELINE PNL\r\n" +
          "           on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\r\n" +
          "         join PRODUCT P\r\n" +
          "           on P.PRODUCT_ID = PNL.PRODUCT_ID\r\n" +
          "         join DISTRIBUTIONPOINT DP\r\n" +
          "           on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID\r\n" +
          "         join DEPARTMENT D\r\n" +
          "           on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\r\n" +
          "         join CUSTOMER C\r\n" +
          "           on C.CUSTOMER_ID = D.CUSTOMER_ID\r\n" +
          "          and C.CUSTOMER_ID = S.CUSTOMER_LINK_ID\r\n" +
          "         join PRODUCTSIZE PS\r\n" +
          "           on PS.PRODUCT_ID = PNL.PRODUCT_ID\r\n" +
          "          and PS.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" +
          "         join STATUS ST\r\n" +
          "           on ST.STATUS_ID = PN.STATUS_ID\r\n" +
          "         left outer join PRODUCTLISTPERCUSTOMER PLPC2\r\n" +
          "           on (PLPC2.CUSTOMER_ID = C.CUSTOMER_ID and\r\n" +
          "              PLPC2.PRODUCT_ID = P.PRODUCT_ID and\r\n" +
          "              PLPC2.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID and\r\n" +
          "              PLPC2.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID)\r\n" +
          "         left outer join PLPCEXTRAINFO PEI\r\n" +
          "           on PLPC2.PRODUCTLISTPERCUSTOMER_ID =\r\n" +
          "              PEI.PRODUCTLISTPERCUSTOMER_ID\r\n" +
          "        where RC.ROUTECONTROL_ID = ?\r\n" +
          "          and PNL.PUTUPTYPE in (?, ?)\r\n" +
          "          and ST.CODE <> ?\r\n" +
          "          and PNL.TOBEDELIVEREDAMOUNT > 0\r\n" +
          "          and S.STATUS in (?, ?)\r\n" +
          "        group by RC.ROUTECONTROL_ID,\r\n" +
          "                 S.STOPNUMBER,\r\n" +
          "                 S.STOP_ID,\r\n" +
          "                 RC.DRIVINGDATE,\r\n" +
          "                 S.CUSTOMER_LINK_ID,\r\n" +
          "                 PNL.PRODUCT_ID,\r\n" +
          "                 PNL.SIZEDEFINITION_ID,\r\n" +
          "                 PNL.FINISHINGMETHOD_ID,\r\n" +
          "                 P.CODE,\r\n" +
          "                 case\r\n" +
          "                  when PEI.SPECIFICBULKPACKINGTYPE = 1 then\r\n" +
          "                   1\r\n" +
          "                   when PEI.SPECIFICBULKPACKINGTYPE = 2 then\r\n" +
          "                   2\r\n" +
          "                   when PEI.SPECIFICBULKPACKINGTYPE = 0 or\r\n" +
          "                        PEI.SPECIFICBULKPACKINGTYPE is null then\r\n" +
          "                    case\r\n" +
          "                      when P.BULKPACKINGACTIVESTOCKTYPE = 0 then\r\n" +
          "                     4\r\n" +
          "                      else\r\n" +
          "                       P.BULKPACKINGACTIVESTOCKTYPE\r\n" +
          "                    end\r\n" +
          "                 end,\r\n" +
          "                 PS.PACKINGAMOUNT,\r\n" +
          "                 RC.PLANT_ID,\r\n" +
          "                 P.BULKPACKINGACTIVESTOCKTYPE,\r\n" +
          "                 PEI.SPECIFICBULKPACKINGTYPE,\r\n" +
          "                 C.OTHERCUSTOMER_ID) MERGE_QUERY\r\n" +
          "on (RCBPS.ROUTECONTROL_ID = MERGE_QUERY.ROUTECONTROL_ID and RCBPS.STOPNUMBER = MERGE_QUERY.STOPNUMBER and NVL(RCBPS.STOP_ID, -1) = NVL(MERGE_QUERY.STOP_ID, -1) and " +
          "    RCBPS.PRODUCT_LINK_ID = MERGE_QUERY.PRODUCT_ID and RCBPS.SIZEDEFINITION_LINK_ID = MERGE_QUERY.SIZEDEFINITION_ID and RCBPS.FINISHINGMETHOD_ID = MERGE_QUERY.FINISHINGMETHOD_ID)\r\n" +
          "when not matched then\r\n" +
          "  insert\r\n" +
          "    (ROUTECONTROLBULKPACKSTOP_ID,\r\n" +
          "     ROUTECONTROL_ID,\r\n" +
          "     STOPNUMBER,\r\n" +
          "     STOP_ID,\r\n" +
          "     PRODUCT_LINK_ID,\r\n" +
          "     SIZEDEFINITION_LINK_ID,\r\n" +
          "     FINISHINGMETHOD_ID,\r\n" +
          "     CUSTOMPRODUCTCODE,\r\n" +
          "     CUSTOMPRODUCTDESCRIPTION,\r\n" +
          "     BUNDLESIZE,\r\n" +
          "     type,\r\n" +
          "     QUANTITYTOBEPACKED,\r\n" +
          "     QUANTITYPACKED,\r\n" +
          "     ACTIVESTOCKLOCATION_ID,\r\n" +
          "     SYSTEMUSER_ID,\r\n" +
          "     timestamp,\r\n" +
          "     ACTIVE)\r\n" +
          "  values\r\n" +
          "    (SEQ_ROUTECONTROLBULKPACKING.NEXTVAL,\r\n" +
          "     MERGE_QUERY.ROUTECONTROL_ID,\r\n" +
          "     MERGE_QUERY.STOPNUMBER,\r\n" +
          "     MERGE_QUERY.STOP_ID,\r\n" +
          "     MERGE_QUERY.PRODUCT_ID,\r\n" +
          "     MERGE_QUERY.SIZEDEFINITION_ID,\r\n" +
          "     MERGE_QUERY.FINISHINGMETHOD_ID,\r\n" +
          "     MERGE_QUERY.PRODUCTCODE,\r\n" +
          "     MERGE_QUERY.PRODUCTDESCRIPTION,\r\n" +
          "     MERGE_QUERY.PACKINGAMOUNT, -- bundlesize\r\n" +
          "     MERGE_QUERY.BULKPACKINGACTIVESTOCKTYPE,\r\n" +
          "     MERGE_QUERY.TOBEDELIV,\r\n" +
          "     null, -- quantitypacked null initially\r\n" +
          "     MERGE_QUERY.ACTIVESTOCKLOCATION,\r\n" +
          "     ?,\r\n" +
          "     sysdate,\r\n" +
          "     'Y')";

      // The TYPE written to each row is resolved per line. A customer-specific bulk packing type
      // of 1 or 2 wins; when it is 0 or absent, the product's own type is used, with 0 mapped to
      // 4. For example, no PLPCEXTRAINFO row and a product type of 0 give 4, while a product type
      // of 3 gives 3. A specific value other than 0, 1, 2 or NULL leaves TYPE NULL.
      stmt = con.prepareStatement(sqlStatement);

      int index = 1;
      // The first two binds set MULTIPLESTORAGEALLOWED and ACTIVE of the first stock-location
      // lookup to Y. The fallback lookup writes the same conditions as literals and differs only
      // in requiring a NULL finishing method instead of an exact match. Each lookup orders
      // candidates by priority, section and location and keeps the first. A location is eligible
      // when it holds content for the stop's customer or its other customer under type 2, or
      // content without a customer when the product type is 3.
      stmt.setString(index++, "Y");
      stmt.setString(index++, "Y");
      // The route control ID is the only bind in the outer WHERE. The next five values are filter
      // constants: put-up types 2 and 4, a status code that must differ from 40, and stop statuses
      // 0 and 3.
      stmt.setLong(index++, routeControlID);
      stmt.setInt(index++, 2);
      stmt.setInt(index++, 4);
      stmt.setString(index++, "40");
      stmt.setInt(index++, 0);
      stmt.setInt(index++, 3);
      // The last placeholder is SYSTEMUSER_ID in the insert values, taken from the session's user
      // profile; the timestamp comes from the database through sysdate.
      stmt.setLong(index++, getSession().getSysUserProfile().getID());

      // Each inserted row gets its ID from the sequence named in the statement, not from
      // getTableNextID. It starts with QUANTITYPACKED NULL and ACTIVE Y and leaves
      // PASSIVESTOCKLOCATION_ID unset. The match key compares STOP_ID through NVL with -1, so two
      // NULL stop IDs count as equal.
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Lists every bulk-packing row of one route control as response objects for display, with
   * descriptions in the session's current language. The custom product code and description stored
   * on the row take precedence over the product's own code and localized description.
   */
  public List<BPARouteControlBulkPacking> getBulkPackingProductsForBPA2(long routeControlID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    List<BPARouteControlBulkPacking> rcBulkPackingList = new ArrayList<>();

    // Bound three times below, once for each of the product, size and color description
    // subqueries.
    long languageID = getSession().getCurrentLanguage().getID();

    // Read once per call, before the try block; here it decides only the direction of the first
    // sort key.
    int ssBPAEXSORTING = AppServer.getIntSettingValue("BPAEXSORTING");

    try {
      // LOCATION shows the active stock location as trimmed section and location joined by a dash.
      // Without one it falls back to the passive location's row and location codes, and it is NULL
      // when neither is set. For example, section ' A ' and location '12' give 'A-12'. Customer
      // and both locations are outer-joined, so rows without them are still listed, while the
      // inner join on STOP drops rows whose STOP_ID matches no stop.
      String sqlStatement = "select RCBPS.ROUTECONTROLBULKPACKSTOP_ID,\r\n" +
          "       S.STOP_ID,\r\n" +
          "       S.STOPNUMBER,\r\n" +
          "       RCBPS.TYPE,\r\n" +
          "       NVL(RCBPS.CUSTOMPRODUCTCODE, P.CODE) PRODUCTCODE,\r\n" +
          "       NVL(RCBPS.CUSTOMPRODUCTDESCRIPTION,\r\n" +
          "           (select PD.DESCRIPTION\r\n" +
          "              from PRODUCT_DESC PD\r\n" +
          "             where PD.PRODUCT_ID = RCBPS.PRODUCT_LINK_ID\r\n" +
          "               and PD.LANGUAGE_ID = ?)) PRODUCTDESC,\r\n" +
          "       (select SD.DESCRIPTION\r\n" +
          "          from SIZEDEFINITION_DESC SD\r\n" +
          "         where SD.SIZEDEFINITION_ID = RCBPS.SIZEDEFINITION_LINK_ID\r\n" +
          "           and SD.LANGUAGE_ID = ?) SIZEDESC,\r\n" +
          "       (select CD.DESCRIPTION\r\n" +
          "          from COLOR_DESC CD\r\n" +
          "         where CD.COLOR_ID = P.COLOR_ID\r\n" +
          "           and CD.LANGUAGE_ID = ?) COLOR,\r\n" +
          "       C.NAME CUSTOMERNAME,\r\n" +
          "       case\r\n" +
          "         when RCBPS.ACTIVESTOCKLOCATION_ID is not null then\r\n" +
          "          trim(ASL.SECTION) || '-' || trim(ASL.LOCATION)\r\n" +
          "         else\r\n" +
          "          case\r\n" +
          "            when RCBPS.PASSIVESTOCKLOCATION_ID is not null then\r\n" +
          "             trim(SRL.ROWCODE) || '-' || trim(SRL.LOCATIONCODE)\r\n" +
          "            else\r\n" +
          "             null\r\n" +
          "          end\r\n" +
          "       end LOCATION,\r\n" +
          "       RCBPS.BUNDLESIZE,\r\n" +
          "       RCBPS.QUANTITYTOBEPACKED,\r\n" +
          "       RCBPS.QUANTITYPACKED\r\n" +
          "  from ROUTECONTROLBULKPACKSTOP RCBPS\r\n" +
          "  join PRODUCT P\r\n" +
          "    on P.PRODUCT_ID = RCBPS.PRODUCT_LINK_ID\r\n" +
          "  join ROUTECONTROL RC\r\n" +
          "    on RC.ROUTECONTROL_ID = RCBPS.ROUTECONTROL_ID\r\n" +
          "  join STOP S\r\n" +
          "    on S.STOP_ID = RCBPS.STOP_ID\r\n" +
          "  left outer join CUSTOMER C\r\n" +
          "    on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID\r\n" +
          "  left outer join ACTIVESTOCKLOCATION ASL\r\n" +
          "    on ASL.ACTIVESTOCKLOCATION_ID = RCBPS.ACTIVESTOCKLOCATION_ID\r\n" +
          "  left outer join STOCKROOMLOCATION SRL\r\n" +
          "    on SRL.STOCKROOMLOCATION_ID = RCBPS.PASSIVESTOCKLOCATION_ID\r\n" +
          " where RCBPS.ROUTECONTROL_ID = ?\r\n";

      // stop numbers run descending unless the sorting setting is 0 or 1
      if (ssBPAEXSORTING != 0 && ssBPAEXSORTING != 1) {
        sqlStatement += " order by S.STOPNUMBER desc,\r\n";
      } else {
        sqlStatement += " order by S.STOPNUMBER,\r\n ";
      }

      // After the stop number, rows sort by type, then by active-location priority or, when that
      // is absent, the passive picking sequence, then by the LOCATION text, the customer and the
      // product code. 'nulls last' applies to the product code only.
      sqlStatement += " RCBPS.TYPE,\r\n" +
          " NVL(ASL.PRIORITY, SRL.PICKINGSEQUENCE),\r\n" +
          " LOCATION,\r\n" +
          " S.CUSTOMER_LINK_ID,\r\n" +
          " P.CODE nulls last";

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;

      // Bind order follows the placeholders in the text: the three language IDs appear in the
      // select list, before the route control ID in the WHERE clause.
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);

      stmt.setLong(index++, routeControlID);

      rs = stmt.executeQuery();

      while (rs.next()) {
        // Reads by position in select-list order, restarting the counter for each row.
        index = 1;
        BPARouteControlBulkPacking rcBulkPacking = new BPARouteControlBulkPacking();

        rcBulkPacking.setId(rs.getLong(index++));
        rcBulkPacking.setStopID(rs.getLong(index++));
        rcBulkPacking.setStopNumber(rs.getInt(index++));
        rcBulkPacking.setType(rs.getInt(index++));
        rcBulkPacking.setProductCode(rs.getString(index++));
        rcBulkPacking.setProductDesc(rs.getString(index++));
        rcBulkPacking.setSizeDesc(rs.getString(index++));
        rcBulkPacking.setColor(rs.getString(index++));
        rcBulkPacking.setCustomerName(rs.getString(index++));
        rcBulkPacking.setLocation(rs.getString(index++));
        rcBulkPacking.setBundleSize(rs.getInt(index++));
        rcBulkPacking.setQuantityToBePacked(rs.getInt(index++));

        // Rows created by the MERGE start with QUANTITYPACKED NULL. The setter is therefore
        // skipped for NULL, which leaves the response field at its default and separates 'nothing
        // packed yet' from 0. The other numeric columns read as 0 when NULL.
        int quantityPacked = rs.getInt(index);
        if (!rs.wasNull()) {
          rcBulkPacking.setQuantityPacked(quantityPacked);
        }

        rcBulkPackingList.add(rcBulkPacking);
      }
    } catch (Exception e) {
      // On failure the handler runs, and the rows read so far are returned.
      ExceptionHandlerServer.handle(e);
      return rcBulkPackingList;
    } finally {
      DbUtils.close(rs, stmt);
    }

    return rcBulkPackingList;
  }

  /**
   * True when at least one bulk-packing row exists for the route control; only the first row is
   * fetched. On error the handler runs and false is returned.
   */
  public boolean existsRecordsForSelectedRoute(long routeControlID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "select 1\r\n" +
          "  from ROUTECONTROLBULKPACKSTOP RCBPS\r\n" +
          " where RCBPS.ROUTECONTROL_ID = ?";

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, routeControlID);

      rs = stmt.executeQuery();

      return rs.next();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return false;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Loads a partial object for one row: product link, size, finishing method, type, both
   * quantities, and the stop with its customer ID. All other fields keep their defaults. Returns
   * null when no row matches, including when the row's STOP_ID matches no stop, because of the
   * inner join.
   */
  public RouteControlBulkPackStop getRouteControlBulkPackingStopByID(long routeControlBulkPackStopID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    RouteControlBulkPackStop routeControlBulkPackStop = null;

    int index = 1;

    try {
      String sqlStatement = "select RCBPS.PRODUCT_LINK_ID,\r\n" +
          "       RCBPS.SIZEDEFINITION_LINK_ID,\r\n" +
          "       RCBPS.FINISHINGMETHOD_ID,\r\n" +
          "       RCBPS.TYPE,\r\n" +
          "       RCBPS.QUANTITYPACKED,\r\n" +
          "       RCBPS.QUANTITYTOBEPACKED,\r\n" +
          "       S.STOP_ID,\r\n" +
          "       S.CUSTOMER_LINK_ID\r\n" +
          "  from ROUTECONTROLBULKPACKSTOP RCBPS\r\n" +
          "  join STOP S\r\n" +
          "    on S.STOP_ID = RCBPS.STOP_ID\r\n" +
          " where RCBPS.ROUTECONTROLBULKPACKSTOP_ID = ?";

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, routeControlBulkPackStopID);

      rs = stmt.executeQuery();

      if (rs.next()) {
        routeControlBulkPackStop = new RouteControlBulkPackStop(routeControlBulkPackStopID);
        routeControlBulkPackStop.setProductLink(new ProductLink(rs.getLong(index++)));
        routeControlBulkPackStop.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
        routeControlBulkPackStop.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
        routeControlBulkPackStop.setType(rs.getInt(index++));
        // A NULL QUANTITYPACKED reads as 0 here, whereas getBulkPackingProductsForBPA2 leaves the
        // field unset in that case.
        routeControlBulkPackStop.setQuantityPacked(rs.getInt(index++));
        routeControlBulkPackStop.setQuantityToBePacked(rs.getInt(index++));
        routeControlBulkPackStop.setStop(new Stop(rs.getLong(index++)));
        // The customer is attached to the Stop created on the line above, so that line must run
        // first. A NULL customer ID yields a Customer with ID 0.
        routeControlBulkPackStop.getStop().setCustomer(new Customer(rs.getLong(index)));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return routeControlBulkPackStop;
    } finally {
      DbUtils.close(rs, stmt);
    }

    return routeControlBulkPackStop;
  }

  /**
   * True only when the bulk-packing row exists and MATCARRYUNITCONTENTS holds an entry linking the
   * given unique item to that row. On error the handler runs and false is returned.
   */
  public boolean canUndoMatScan(long uniqueItemID, long routeControlBulkPackStopID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "select 1\r\n" +
          "  from ROUTECONTROLBULKPACKSTOP RCBPS\r\n" +
          " where RCBPS.ROUTECONTROLBULKPACKSTOP_ID = ?\r\n" +
          "   and exists (select 1\r\n" +
          "          from MATCARRYUNITCONTENTS MCUC\r\n" +
          "         where MCUC.UNIQUEITEM_LINK_ID = ?\r\n" +
          "           and MCUC.ROUTECONTROLBULKPACKSTOP_ID = RCBPS.ROUTECONTROLBULKPACKSTOP_ID)";

      stmt = con.prepareStatement(sqlStatement);

      // The placeholder order is the reverse of the argument order: the row ID binds first and the
      // unique item ID second.
      stmt.setLong(1, routeControlBulkPackStopID);
      stmt.setLong(2, uniqueItemID);

      rs = stmt.executeQuery();

      return rs.next();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return false;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * True when the packing note line's product, size and finishing method equal those of some
   * bulk-packing row of the given stop. Plain SQL equality is used, so a NULL finishing method on
   * either side never matches. On error the handler runs and false is returned.
   */
  public boolean isPackingNoteLineLinkedToRouteControlBulkPackStop(long packingNoteLineID, long stopID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "select 1\r\n" +
          "  from PACKINGNOTELINE PNL\r\n" +
          " where PNL.PACKINGNOTELINE_ID = ?\r\n" +
          "   and exists\r\n" +
          " (select 1\r\n" +
          "          from ROUTECONTROLBULKPACKSTOP RCBPS\r\n" +
          "         where RCBPS.STOP_ID = ?\r\n" +
          "           and PNL.PRODUCT_ID = RCBPS.PRODUCT_LINK_ID\r\n" +
          "           and PNL.SIZEDEFINITION_ID = RCBPS.SIZEDEFINITION_LINK_ID\r\n" +
          "           and PNL.FINISHINGMETHOD_ID = RCBPS.FINISHINGMETHOD_ID)";

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, packingNoteLineID);
      stmt.setLong(2, stopID);

      rs = stmt.executeQuery();

      return rs.next();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return false;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
}
