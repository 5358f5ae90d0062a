package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.scan.DTORouteTransactionInfoRouteReturns;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Queries of the route-return scanning on the route transactions (ROUTETRANSACTION) that the Route
 * Assistant sends for returned items: NUMBERVALUE1 holds the unique item, STRINGVALUE1 its ID code,
 * NUMBERVALUE2 is 0 when the item was scanned in the Route Assistant, and NUMBERVALUE3 tells how the
 * return was processed (0 not yet, 1 ragged, otherwise back in stock).
 */
@Repository
@Scope("prototype")
public class PDRouteReturns extends PersistenceDelegate<PersistentObject> {

  /**
   * infos reads these columns by position (1 to 5). Keep the select and the mapper in step.
   */
  private static final String INFO = "select RT.NUMBERVALUE2, RT.NUMBERVALUE3, RT.ROUTECONTROL_ID, RT.ROUTETRANSACTION_ID, RT.NUMBERVALUE1"
      + " from ROUTETRANSACTION RT where ";

  private List<DTORouteTransactionInfoRouteReturns> infos(String where, Object... params) throws ServerArchipelException {
    // getLong and getInt return 0 for NULL. A NULL NUMBERVALUE3 therefore reads as "not processed
    // yet", and a NULL NUMBERVALUE2 as 0.
    return rows(INFO + where, rs -> {
      DTORouteTransactionInfoRouteReturns dto = new DTORouteTransactionInfoRouteReturns();
      dto.setNumberValue2(rs.getLong(1));
      dto.setNumberValue3(rs.getInt(2));
      dto.setRouteControlId(rs.getLong(3));
      dto.setRouteTransactionId(rs.getLong(4));
      dto.setUniqueItemId(rs.getLong(5));
      return dto;
    }, params);
  }

  private static DTORouteTransactionInfoRouteReturns first(List<DTORouteTransactionInfoRouteReturns> list) {
    return list.isEmpty() ? null : list.get(0);
  }

  /** The unique items that share the smart barcode idCode (as primary ID) but differ in setup; empty when it is unique. */
  public List<Long> getDuplicateSmartBarcodesWithDifferentSetup(String idCode) throws ServerArchipelException {
    // Zero or one item with the ID code counts as unique and gives an empty list. With two or
    // more, every item with the code is returned, in ID order.
    List<Long> list = ids("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = ? order by UNIQUEITEM_ID", idCode);
    return list.size() > 1 ? list : new ArrayList<>();
  }

  /** The route transaction on the route control for any unique item with the primary ID idCode (the first one). */
  public DTORouteTransactionInfoRouteReturns getFirstUniqueItemIdForRoute(String idCode, long routeControlId) throws ServerArchipelException {
    // The lowest transaction ID comes first. null when no unique item with the code has a
    // transaction on the route control.
    return first(infos("RT.ROUTECONTROL_ID = ? and RT.NUMBERVALUE1 in (select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = ?) order by RT.ROUTETRANSACTION_ID",
        routeControlId, idCode));
  }

  /**
   * The items with the duplicate smart barcode for the user to choose from: per item its id, ID code,
   * customer and product (Object[] rows).
   */
  public List<Object[]> getInfoForDuplicateSmartBarcodesWithDifferentSetup(List<Long> duplicateUniqueItemsIDs) throws ServerArchipelException {
    // An empty or null list returns early, since "in ()" would not be valid SQL.
    if (duplicateUniqueItemsIDs == null || duplicateUniqueItemsIDs.isEmpty())
      return new ArrayList<>();
    StringBuilder in = new StringBuilder();
    // The IDs go into the IN list as plain numbers, comma-separated. A null element throws
    // NullPointerException here.
    for (Long id : duplicateUniqueItemsIDs)
      in.append(in.length() == 0 ? "" : ",").append(id.longValue());
    // A NULL CUSTOMER_ID or PRODUCT_ID comes back as 0 in the row.
    return rows("select UNIQUEITEM_ID, PRIMARYID, CUSTOMER_ID, PRODUCT_ID from UNIQUEITEM where UNIQUEITEM_ID in (" + in + ") order by UNIQUEITEM_ID",
        rs -> new Object[] { rs.getLong(1), rs.getString(2), rs.getLong(3), rs.getLong(4) });
  }

  /** The latest route transaction of the item on any route control, or null. */
  public DTORouteTransactionInfoRouteReturns getRouteTransactionInfoForReturn(long itemID) throws ServerArchipelException {
    return first(infos("RT.NUMBERVALUE1 = ? order by RT.ROUTETRANSACTION_ID desc", itemID));
  }

  /** The latest route transaction for the ID code (of an item that no longer exists, e.g. ragged), or null. */
  public DTORouteTransactionInfoRouteReturns getRouteTransactionInfoForReturnForPrimaryID(String idCode) throws ServerArchipelException {
    return first(infos("RT.STRINGVALUE1 = ? order by RT.ROUTETRANSACTION_ID desc", idCode));
  }

  /** The route transaction of the item on the route control, or null. */
  public DTORouteTransactionInfoRouteReturns getRouteTransactionInfoForReturnForRouteControl(long itemID, long routeControlId) throws ServerArchipelException {
    return first(infos("RT.NUMBERVALUE1 = ? and RT.ROUTECONTROL_ID = ? order by RT.ROUTETRANSACTION_ID desc", itemID, routeControlId));
  }

  /** The items returned on the route control whose return is not processed yet (NUMBERVALUE3 = 0). */
  public List<Long> getUniqueItemsForStatusUpdate(long routeControlId) throws ServerArchipelException {
    // coalesce counts a NULL NUMBERVALUE3 as unprocessed. distinct lists an item returned more
    // than once on the route control only once.
    return ids("select distinct NUMBERVALUE1 from ROUTETRANSACTION where ROUTECONTROL_ID = ? and coalesce(NUMBERVALUE3, 0) = 0 and NUMBERVALUE1 is not null",
        routeControlId);
  }

  /**
   * The customer of the active route stop with the sort sequence on the plant's route of the number that drives on
   * the day (a smart barcode's parts); -1 when no customer or more than one has such a stop.
   */
  public long getCustomerForRouteStop(long plantId, int routeNumber, int routeDay, int sortSequence) throws ServerArchipelException {
    // The stop is active today when ACTIVEDATE is on or before today and INACTIVEDATE is after
    // today; a NULL date leaves that side open.
    ArrayList<Long> customers = ids("select distinct RS.CUSTOMER_ID from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID"
        + " join DAY D on D.DAY_ID = R.DRIVINGDAY_ID where R.PLANT_ID = ? and R.ROUTENUMBER = ? and D.DAYNUMBER = ? and RS.SORTSEQUENCE = ?"
        + " and (RS.ACTIVEDATE is null or RS.ACTIVEDATE <= current_date) and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > current_date)",
        plantId, routeNumber, routeDay, sortSequence);
    // Two or more customers give -1, just as none does, so a smart barcode never resolves to an
    // ambiguous customer.
    return customers.size() == 1 ? customers.get(0) : -1;
  }
}
