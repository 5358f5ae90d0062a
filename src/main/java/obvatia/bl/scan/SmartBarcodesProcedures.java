package obvatia.bl.scan;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.List;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.scan.IPDUniqueItemMBYO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;
import obvatia.util.SmartBarcodeUtils;

/**
 * Base of the procedures that handle smart barcodes: bag labels of route returns whose code carries
 * route number, route day and the sort sequence of the customer's stop (SmartBarcodeUtils). A scanned
 * smart barcode that is not known yet becomes a new non-pool garment of the customer.
 */
public abstract class SmartBarcodesProcedures extends GenericScanProcedures {

  /** Stay type and number of a garment returned from the route, status code of a garment in circulation. */
  protected static final int STAY_TYPE_GARMENT = 1;
  /**
   * Stay number, looked up together with STAY_TYPE_GARMENT in fillUniqueItemNonPool; it is not
   * itself a stay ID.
   */
  protected static final int STAY_ROUTE_RETURNED = 45;
  protected static final String STATUS_IN_CIRCULATION = "20";

  /**
   * Taken once, when the procedure is created, so every call uses the session that was current at
   * that moment.
   */
  protected Session session = AppServer.getCurrentSession();
  protected ScanService scanService;
  protected IPDUniqueIdConfiguration pdUniqueIdConfiguration;
  protected obvatia.dal.scan.PDRouteReturns pdRouteReturnsForSmartBarcode;
  protected IPDWearerInventory pdWearerInventory;
  protected IPDUniqueItemMBYO pdUniqueItemMBYO;

  /** Creates and stores the garment of a new smart barcode (and what comes with it) on the route control. */
  public abstract void processNewSmartBarcodeForScan(RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException;

  /**
   * The ID code must fit one of the unique-ID ranges defined for garments of the current business unit
   * (or for all business units); without any range every code is accepted.
   */
  protected void checkUniqueIdConfiguration(String idCode) throws ServerArchipelException {
    List<UniqueIdConfiguration> configurations = pdUniqueIdConfiguration.getCollection(new SelectionCriteria());
    // With no current business unit, -1 matches no unit, so only ranges for all business units
    // apply.
    long buID = session.getCurrentBusinessUnit() == null ? -1 : session.getCurrentBusinessUnit().getID();
    boolean anyRange = false;
    for (UniqueIdConfiguration c : configurations) {
      // A range of another unit is skipped and does not count as a range; one with no unit, or an
      // ID of 0 or less, applies to every unit.
      if (c.getBusinessUnit() != null && c.getBusinessUnit().getID() > 0 && c.getBusinessUnit().getID() != buID)
        continue;
      anyRange = true;
      if (c.doesMatchConfiguration(c.getFormat(), idCode))
        return;
    }
    // Only ranges that applied count, so a code is accepted when every defined range belongs to
    // other units.
    if (anyRange)
      throw new ServerArchipelException("The ID code " + idCode + " is not in a unique-ID range of the business unit");
  }

  /**
   * Loads the item with the id for a scan: a pool item when it is one, otherwise a non-pool garment with its own data;
   * null when no item was found (id -1), which the scans take as an unknown ID code or a new smart barcode.
   */
  protected UniqueItem loadUniqueItemForScan(long itemID) throws ServerArchipelException {
    // Both 0 and -1 return null without reading the database.
    if (itemID <= 0)
      return null;
    // Loaded as non-pool first only to read the pool flag; only flag 1 reloads it as a pool item.
    UniqueItemNonPool item = new UniqueItemNonPool(itemID);
    pdUniqueItem.load(item);
    UniqueItem ui = item;
    if (item.getPoolItem() == 1) {
      ui = new UniqueItemPool(itemID);
      pdUniqueItem.load(ui);
    } else {
      pdUniqueItemNonPool.load(item);
    }
    // the scan's checks read the code (and description) of the item's status
    if (ui.getStatus() != null)
      ui.setStatus(genericLoadInfo(ui.getStatus().getID(), Status.class));
    return ui;
  }

  /**
   * Fills what a new garment of a smart barcode takes from the scan: the business unit of the session,
   * status in circulation and stay returned from the route, and no customer ownership.
   */
  protected void fillUniqueItemNonPool(UniqueItemNonPool uinp) throws ServerArchipelException {
    // Status, stay and business unit are only filled when unset, so values set earlier are kept;
    // the two change dates are always overwritten.
    if (uinp.getBusinessUnit() == null)
      uinp.setBusinessUnit(session.getCurrentBusinessUnit());
    if (uinp.getStatus() == null)
      uinp.setStatus(new Status(AppServer.getInstance().getStatusID("UI", STATUS_IN_CIRCULATION, session.getLocale())));
    if (uinp.getStay() == null)
      uinp.setStay(new Stay(AppServer.getInstance().getStayID(STAY_TYPE_GARMENT, STAY_ROUTE_RETURNED, session.getLocale())));
    uinp.setStatusChangeDate(new java.sql.Timestamp(System.currentTimeMillis()));
    uinp.setStayChangeDate(new java.sql.Timestamp(System.currentTimeMillis()));
  }

  /** The fixed information of a new garment: first and last issue today, one issue, not a temporary ID. */
  protected UniqueItemFixedInfo createUniqueItemFixedInfo(UniqueItemNonPool uinp) {
    UniqueItemFixedInfo uifi = new UniqueItemFixedInfo();
    Date today = new Date(System.currentTimeMillis());
    uifi.setFirstIssueDate(today);
    uifi.setLastIssueDate(today);
    uifi.setNumberOfIssues(1);
    uifi.setTemporaryID(false);
    return uifi;
  }

  /** The customer that the smart barcode belongs to, from its route, day and sort sequence. */
  protected long getCustomerForSmartBarcode(String idCode) throws ServerArchipelException {
    // Needs a current business unit with a plant, because the stop is looked up per plant.
    return pdRouteReturnsForSmartBarcode.getCustomerForRouteStop(session.getCurrentBusinessUnit().getPlant().getID(),
        SmartBarcodeUtils.getRouteNumber(idCode), SmartBarcodeUtils.getRouteDay(idCode), SmartBarcodeUtils.getSortSequence(idCode));
  }

  /**
   * Checks whether the returned garment is bought out by its customer (merchandise buy-out, MBYO) and what that means for
   * the return. Without the MERCHANDISEBUYOUTCHARGE module no garment is bought out; with it, a garment with a buy-out
   * line (UniqueItemMBYO: its customer keeps it and is charged for it) is not taken back. A new garment of a smart
   * barcode is not stored yet and has none.
   */
  protected void checkForMBYO(RouteReturnsPO routeReturnsPO) throws ServerArchipelException {
    // The module is checked first, so the buy-out table is never read without it.
    if (!AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE))
      return;
    UniqueItemNonPool ui = routeReturnsPO.getUniqueItemNonPool();
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("T.UNIQUEITEM_ID", SelectionCriteria.EQUAL, Long.valueOf(ui.getID()), SelectionCriteria.AND);
    // Any buy-out line for the item refuses the return, whatever that line contains.
    if (!pdUniqueItemMBYO.getCollection(sc).isEmpty())
      throw new ServerArchipelException(MessageFormat.format(getText("msgItemBoughtOut"), ui.getPrimaryID()));
  }

  /**
   * Chooses the wearer inventory line, and with it the wearer employment, of the customer that the new garment of the
   * smart barcode is returned for, and builds the garment on it as the Route Assistant does: customer, employment, line
   * with its product, size and finishing method, non-pool, and the next sequence number of the smart barcode. A smart
   * barcode names only the customer's stop, so the plainest rule is taken: the one line of the customer's wearers whose
   * garments are expected back on the route date (the check a returned garment passes); none or more than one is
   * refused. The route control does not narrow the choice.
   */
  protected RouteReturnsPO selectWearerEmployment(RouteReturnsPO routeReturnsPO, long customerId, long routeControlId, java.util.Date routeDate)
      throws ServerArchipelException {
    WearerInventory selected = null;
    for (Object o : pdWearerEmployment.getInfoCollection(customerId, false, null)) {
      WearerEmployment we = (WearerEmployment) o;
      for (WearerInventory wi : pdWearerInventory.getInfoWearerInventory(we.getID())) {
        if (pdWearerInventory.checkItemsExpectedForReturnOnWearerInventory(wi.getID(), new Date(routeDate.getTime()))) {
          // A second match anywhere fails at once. For example, two employments with one expected
          // line each are refused.
          if (selected != null)
            throw new ServerArchipelException(getText("msgMultipleWearerInventoriesFound"));
          selected = wi;
          // The line is loaded per employment, so the employment is attached here for use below.
          selected.setWearerEmployment(we);
        }
      }
    }
    if (selected == null)
      throw new ServerArchipelException(getText("msgWearerInventoryNotFound"));

    UniqueItemNonPool uinp = routeReturnsPO.getUniqueItemNonPool();
    uinp.setCustomer(new Customer(customerId));
    uinp.setWearerEmployment(selected.getWearerEmployment());
    uinp.setWearerInventory(selected);
    uinp.setProduct(selected.getProduct());
    uinp.setSizeDefinition(selected.getSizeDefinition());
    uinp.setFinishingMethod(selected.getFinishingMethod());
    // Only 1 is read as a pool item in loadUniqueItemForScan, so this garment loads as non-pool.
    uinp.setPoolItem(2);
    // The primary ID must already be set, because the sequence continues that code within the
    // current business unit.
    uinp.setIdCodeSequenceNumber(pdUniqueItemNonPool.getNextIdCodeSequenceNumber(uinp.getPrimaryID(), session.getCurrentBusinessUnit().getID()));
    // The same object that was passed in is returned, changed in place.
    return routeReturnsPO;
  }

  /** A text of the route returns (whose smart barcodes these are) in the session's language. */
  private String getText(String key) {
    return ABSResourceBundle.getBundle("WebClient_RouteReturns_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode())).getString(key);
  }
}
