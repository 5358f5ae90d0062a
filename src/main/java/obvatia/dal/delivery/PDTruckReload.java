package obvatia.dal.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.bl.delivery.TruckReload;
import obvatia.bl.delivery.VReloadTotals;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persists the reload baselines of the trucks per product and size (TRUCKRELOAD: standard, virtual and
 * variation quantity in the truck; unique per truck, product, size and baseline type) and reads what
 * the truck of a route control carries and has to deliver.
 */
@Repository
@Scope("prototype")
public class PDTruckReload extends PersistenceDelegate<TruckReload> implements IPDTruckReload {

  /**
   * COLUMNS leaves out the ID so that STORE can be built from it. Its order must match bindFields
   * and readDataIntoObject.
   */
  private static final String COLUMNS = "TRUCK_ID, PRODUCT_ID, SIZEDEFINITION_ID, BASELINETYPE, BASELINETABLELINK_ID, STANDARDQTYINTRUCK, VIRTUALQTYINTRUCK,"
      + " VARIATIONQTYINTRUCK, SYSTEMUSER_ID, TIMESTAMP";

  /** No timestamp check on store: RecalculateTruckLoad sets user and timestamp itself before storeInfo. */
  public PDTruckReload() {
    ID_TABLE = "TRUCKRELOAD";
    TABLE_FIELDS = "TRUCKRELOAD_ID, " + COLUMNS;
    // Eleven placeholders: the ID plus the ten COLUMNS.
    CREATE = "insert into TRUCKRELOAD (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
    // Each comma becomes " = ?,", and the last column gets " = ?" appended. For example,
    // "TRUCK_ID, PRODUCT_ID" gives "TRUCK_ID = ?, PRODUCT_ID = ?". The ID is then the last
    // parameter.
    STORE = "update TRUCKRELOAD set " + COLUMNS.replace(",", " = ?,") + " = ? where TRUCKRELOAD_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from TRUCKRELOAD where TRUCKRELOAD_ID = ?";
    REMOVE = "delete from TRUCKRELOAD where TRUCKRELOAD_ID = ?";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, TruckReload po, long sysUserID, int i) throws SQLException {
    setRef(stmt, i++, po.getTruck());
    setRef(stmt, i++, po.getProduct());
    setRef(stmt, i++, po.getSizeDefinition());
    stmt.setInt(i++, po.getBaseLineType());
    // setObject with NUMERIC writes a null link ID as SQL NULL.
    stmt.setObject(i++, po.getBaseLineTableLinkID(), java.sql.Types.NUMERIC);
    stmt.setLong(i++, po.getStandardQtyInTruck());
    stmt.setLong(i++, po.getVirtualQtyInTruck());
    stmt.setLong(i++, po.getVariationQtyInTruck());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, TruckReload po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    long id = optLong(rs, i++);
    po.setTruck(id > 0 ? new Truck(id) : null);
    id = optLong(rs, i++);
    po.setProduct(id > 0 ? new Product(id) : null);
    id = optLong(rs, i++);
    po.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
    po.setBaseLineType(rs.getInt(i++));
    id = optLong(rs, i++);
    // A NULL or zero link is kept as null, matching the nullable value bound on write.
    po.setBaseLineTableLinkID(id > 0 ? Long.valueOf(id) : null);
    po.setStandardQtyInTruck(rs.getLong(i++));
    po.setVirtualQtyInTruck(rs.getLong(i++));
    po.setVariationQtyInTruck(rs.getLong(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  /** The truck of the route of the route control, with its stock room location; null when none. */
  @Override
  public Truck getTruckStdLocationPerRouteControl(long routeControlID) throws ServerArchipelException {
    // These are inner joins, so a route control whose route has no truck gives no row, and the
    // result is then null.
    return firstRow("select T.TRUCK_ID, T.CODE, T.STOCKROOMLOCATION_ID from ROUTECONTROL RC, ROUTE R, TRUCK T"
        + " where RC.ROUTECONTROL_ID = ? and R.ROUTE_ID = RC.ROUTE_ID and T.TRUCK_ID = R.TRUCK_ID", rs -> {
          Truck truck = new Truck(rs.getLong(1));
          truck.setCode(rs.getString(2));
          long location = optLong(rs, 3);
          truck.setStockRoomLocation(location > 0 ? new StockRoomLocation(location) : null);
          return truck;
        }, routeControlID);
  }

  /**
   * Per product and size of the packing notes of the route control: the amounts to be delivered and
   * delivered, with the route, driver, truck (stock room location) and the standard truck load of the
   * product at the truck's location.
   */
  @Override
  public ArrayList getSelectedRouteControl(long routeControlID) throws ServerArchipelException {
    // The standard truck load is a scalar subquery with max. Several STANDARDLOCATIONPERPRODUCT
    // rows for the location and product still give one value, do not multiply the summed amounts,
    // and give NULL when there are none. The left joins keep lines whose truck has no location,
    // whose route has no driver or whose line has no size.
    return rows("select R.ROUTENUMBER, R.DESCRIPTION, RC.DRIVINGDATE, T.TRUCK_ID, T.CODE, T.DESCRIPTION, T.STOCKROOMLOCATION_ID, SRL.STOCKROOM_ID,"
        + " E.EMPLOYEENUMBER, E.NAME, P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE, sum(PNL.TOBEDELIVEREDAMOUNT), sum(PNL.DELIVEREDAMOUNT),"
        + " (select max(SLP.STANDARDTRUCKLOAD) from STANDARDLOCATIONPERPRODUCT SLP where SLP.STOCKROOMLOCATION_ID = T.STOCKROOMLOCATION_ID"
        + " and SLP.PRODUCT_ID = P.PRODUCT_ID)"
        + " from ROUTECONTROL RC join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID join TRUCK T on T.TRUCK_ID = R.TRUCK_ID"
        + " left join STOCKROOMLOCATION SRL on SRL.STOCKROOMLOCATION_ID = T.STOCKROOMLOCATION_ID left join EMPLOYEE E on E.EMPLOYEE_ID = R.DRIVER_ID"
        + " join PACKINGNOTE PN on PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID"
        + " join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID"
        + " where RC.ROUTECONTROL_ID = ?"
        + " group by R.ROUTENUMBER, R.DESCRIPTION, RC.DRIVINGDATE, T.TRUCK_ID, T.CODE, T.DESCRIPTION, T.STOCKROOMLOCATION_ID, SRL.STOCKROOM_ID,"
        + " E.EMPLOYEENUMBER, E.NAME, P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE order by P.CODE, SD.CODE", rs -> {
          VReloadTotals v = new VReloadTotals();
          int i = 1;
          v.setRouteNumber(rs.getLong(i++));
          v.setRouteDesc(rs.getString(i++));
          v.setDrivingDate(rs.getDate(i++));
          // The day name is empty when the route control has no driving date.
          v.setDay(v.getDrivingDate() == null ? "" : ABSDateUtils.getDayOfTheWeek(ABSDateUtils.getABSDayOfWeek(v.getDrivingDate())));
          v.setTruckID(rs.getLong(i++));
          v.setTruckCode(rs.getString(i++));
          v.setTruckDesc(rs.getString(i++));
          // getLong reads the NULLs of the left joins as 0, so an absent location, stock room,
          // driver or size comes through as 0.
          v.setStockRoomLocationID(rs.getLong(i++));
          v.setStockRoomID(rs.getLong(i++));
          v.setEmpNumber(rs.getLong(i++));
          v.setEmpName(rs.getString(i++));
          v.setProductID(rs.getLong(i++));
          v.setProductCode(rs.getString(i++));
          v.setSizeDefinitionID(rs.getLong(i++));
          v.setSizeDefinitionCode(rs.getString(i++));
          v.setToBeDelivered(rs.getLong(i++));
          v.setDelivered(rs.getLong(i++));
          // The load is read as a string so that a NULL maps to 0. Otherwise it is trimmed and
          // parsed as a whole number.
          String standard = rs.getString(i++);
          v.setStandardTruckLoad(standard == null ? 0 : Long.parseLong(standard.trim()));
          return v;
        }, routeControlID);
  }

  /** The reload row of the truck, product, size and baseline type of trl, read into it; NoDataFoundException when none. */
  @Override
  public void loadByUniqueIndex(TruckReload trl) throws ServerArchipelException {
    // All four parts of the unique index are used, so trl must have its truck, product and size
    // set.
    TruckReload found = firstRow("select " + TABLE_FIELDS + " from TRUCKRELOAD where TRUCK_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and BASELINETYPE = ?",
        rs -> {
          // The row is read into trl itself, so on success the caller's object holds the stored
          // values and ID.
          readDataIntoObject(rs, trl, 1);
          return trl;
        }, trl.getTruck().getID(), trl.getProduct().getID(), trl.getSizeDefinition().getID(), trl.getBaseLineType());
    if (found == null)
      throw new NoDataFoundException("no reload row for truck " + trl.getTruck().getID());
  }

  /**
   * The quantity in stock (unique, unique with modifications and non-unique) at the stock room location
   * of the product and size in the stock room (customer-owned stock of customerID when customerOwned).
   * Thrown with message "1" when the stock room has no stock definition of the item, "2" when that has no
   * reservation per grade, "3" when there is no stock quantity at the location.
   */
  @Override
  public int getTruckQty(long stockRoomID, long productID, long sizeDefinitionID, boolean customerOwned, long customerID, long stockRoomLocationID)
      throws ServerArchipelException {
    String sdi = " from STOCKDEFINITIONPERITEM SDI where SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ?"
        + " and nvl(SDI.CUSTOMER_ID, -1) = ? and nvl(SDI.CUSTOMEROWNED, 'N') = ?";
    // nvl maps a missing customer to -1 and a missing flag to 'N', so one query covers both cases.
    // For example, customerOwned false binds -1 and "N" whatever customerID is.
    Object[] params = { stockRoomID, productID, sizeDefinitionID, customerOwned ? customerID : -1L, customerOwned ? "Y" : "N" };
    // An id result below zero is taken as no matching row.
    if (id("select SDI.STOCKDEFINITIONPERITEM_ID" + sdi, params) < 0)
      throw new ServerArchipelException("1");
    // The reservation check reuses the item filter as a subquery, so it binds the same five
    // parameters.
    String srg = " from STOCKRESERVATIONPERGRADE SRG where SRG.STOCKDEFINITIONPERITEM_ID in (select SDI.STOCKDEFINITIONPERITEM_ID" + sdi + ")";
    if (id("select SRG.STOCKRESERVATIONPERGRADE_ID" + srg, params) < 0)
      throw new ServerArchipelException("2");
    // The location is the first placeholder of the quantity query. The five item parameters follow
    // it for the nested filters.
    Object[] qtyParams = new Object[params.length + 1];
    qtyParams[0] = stockRoomLocationID;
    System.arraycopy(params, 0, qtyParams, 1, params.length);
    // Each quantity kind counts as 0 when NULL. A sum over no rows is NULL, which raises "3".
    Number qty = firstRow("select sum(nvl(SQ.QTYUNIQUE, 0) + nvl(SQ.QTYUNIQUEWITHMODIFICATIONS, 0) + nvl(SQ.QTYNONUNIQUE, 0)) from STOCKQUANTITY SQ"
        + " where SQ.STOCKROOMLOCATION_ID = ? and SQ.STOCKRESERVATIONPERGRADE_ID in (select SRG.STOCKRESERVATIONPERGRADE_ID" + srg + ")",
        rs -> (Number) rs.getObject(1), qtyParams);
    if (qty == null)
      throw new ServerArchipelException("3");
    // intValue drops any fraction and wraps values beyond the int range.
    return qty.intValue();
  }
}
