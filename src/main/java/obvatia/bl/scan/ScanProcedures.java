package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * ScanProcedures of the delivery, scanning and plant part, written from its callers.
 */
@org.springframework.stereotype.Service
@org.springframework.context.annotation.Scope("prototype")
public class ScanProcedures extends obvatia.bl.GenericService {

  private obvatia.dal.scan.IPDScan pdScan;
  private obvatia.dal.scan.IPDUniqueItem pdUniqueItem;

  /** The transaction type of an in-scan. */
  public static final long TRANSACTIONTYPE_INSCAN = 1L;
  /** The transaction type of an out-scan (the scan type the scan import gives its out-scans). */
  public static final long TRANSACTIONTYPE_OUTSCAN = 2L;

  /** The plant process the scans are made in (set by initialize). */
  private PlantProcess plantProcess;
  /** The items scanned in this run (added by addUI), kept in the order of scanning. */
  private final ArrayList<UniqueItem> scannedItems = new ArrayList<>();

  /** Adds the item to the items scanned in this run. */
  public void addUI(UniqueItem uniqueItemPool) {
    // Null items are passed over, so the run holds only real items.
    if (uniqueItemPool != null)
      scannedItems.add(uniqueItemPool);
  }

  /**
   * The route control of the bag tag's return route on its next delivery date, made as the delivery note
   * creation makes a missing one (ROUTECONTROLCREATION 2), in the route's plant.
   */
  public RouteControl createRouteControl(Route bagTagRoute, Date nextDeliveryDate) throws obvatia.exceptions.ServerArchipelException {
    return obvatia.bl.Main.getBean(obvatia.bl.delivery.PackingNoteGenerator.class).createNewRouteControl(bagTagRoute, nextDeliveryDate, null, 2, false);
  }

  /**
   * The value of the garment on date: [0] its replacement price (the norm value), [1] its residual value (the
   * replacement price at the percentage of the residual value scheme of its customer's product line for its
   * weeks in use, rounded to 2 decimals). Both are 0.0 when the garment has no customer or its product line no scheme.
   */
  public ArrayList determineResidualValue(UniqueItem uniqueItem, Date date) throws obvatia.exceptions.ServerArchipelException {
    ReturnToStockService returnToStock = obvatia.bl.Main.getBean(ReturnToStockService.class);
    double normValue = 0.0;
    double residualValue = 0.0;
    // Without a customer no product line is looked up, and both values stay 0.0.
    obvatia.bl.customer.ProductListPerCustomer plpc = uniqueItem.getCustomer() == null ? null
        : returnToStock.determinePlpcForResidual(uniqueItem, uniqueItem.getCustomer().getID());
    if (plpc != null && plpc.getResidualValueScheme() != null) {
      obvatia.bl.customer.ResidualValueScheme rvs = returnToStock.determineResidualValueScheme(null, plpc);
      normValue = returnToStock.determineReplacementPrice(uniqueItem, plpc, rvs, date);
      // Only the value [0] is kept, rounded to cents. The percentage and the weeks are dropped.
      residualValue = calculateResidualValueActualWeeksInUse(rvs, uniqueItem, normValue, date, true).get(0);
    }
    ArrayList<Double> values = new ArrayList<>();
    values.add(normValue);
    values.add(residualValue);
    return values;
  }

  /**
   * The flag options (show, remove, selectable, confirm, ask-accept per flag) of the dialog with the
   * given id, the plant's own options before the general ones; empty for an unknown dialog.
   */
  public ArrayList<FlagOptions> getShowFlagsPerDialog(int dialogID) throws obvatia.exceptions.ServerArchipelException {
    String dialogCode = obvatia.bl.Main.getBean(obvatia.dal.applicationaccess.IPDDialogs.class).getDialogCode(dialogID);
    ArrayList<FlagOptions> flagOptions = dialogCode == null ? null
        : obvatia.bl.Main.getBean(obvatia.dal.garment.IPDFlagOptions.class).getFlagsForDialog(dialogCode);
    // Callers always get a list, never null.
    return flagOptions == null ? new ArrayList<>() : flagOptions;
  }

  /** Starts a run of scans in the plant process: the items of an earlier run are forgotten. */
  public void initialize(PlantProcess plantProcess) {
    this.plantProcess = plantProcess;
    // Clearing here ties the scanned items to the latest initialize of this prototype bean.
    scannedItems.clear();
  }

  /**
   * In-scans the unique item into the plant: its last in-scan and last scan moment (timestamp, now when
   * null) are set and stored and an in-scan row is written for it, as the out-scan does. The messages
   * list, when given, receives the ID code of the item scanned.
   */
  public void processInScan(UniqueItem ui, ArrayList messages, boolean flag, Object object3, Timestamp timestamp, boolean flag5, Object object6, Object object7, double amount)
      throws obvatia.exceptions.ServerArchipelException {
    // One moment serves both dates and the scan row, so they compare equal.
    Timestamp moment = timestamp != null ? timestamp : new Timestamp(System.currentTimeMillis());
    ui.setLastInScanDate(moment);
    ui.setLastScanDate(moment);
    genericStore(ui);

    Scan scan = ui.makeScan(getSession() == null ? null : getSession().toUserSession(), TRANSACTIONTYPE_INSCAN);
    scan.setScanTimestamp(moment);
    genericCreate(scan);
    if (messages != null)
      messages.add(ui.getPrimaryID());
    // Added after the store and the scan row, so the run lists only items whose scan was written.
    addUI(ui);
  }

  /**
   * Records the sale of the garment (quantity pieces of the product in the size, at amount, today) to the customer
   * (the department's customer when none is given) in the current business unit, on the work order and line
   * of workOrderLine; returns the ID of the GARMENTSALESHISTORY row. The sales history holds no item, grade,
   * stock room, status or reason of its own, so these are not kept.
   */
  public long createGarmentSalesHistory(UniqueItemNonPool uniqueItemNonPool, Customer customer, Department department, DistributionPoint distributionPoint, WearerEmployment wearerEmployment, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade, boolean hasCustomerRelated, int quantity, double amount, StockRoom stockRoom, WorkOrderLine workOrderLine, int status, ReasonCode reasonCode)
      throws obvatia.exceptions.ServerArchipelException {
    obvatia.bl.garment.GarmentSalesHistory sale = new obvatia.bl.garment.GarmentSalesHistory();
    // The customer falls back to the department's customer. With neither, the sale has no
    // customer.
    sale.setCustomer(customer != null ? customer : department != null ? department.getCustomer() : null);
    // Without a session the item's business unit is used, so uniqueItemNonPool must then be
    // non-null.
    sale.setBusinessUnit(getSession() != null ? getSession().getCurrentBusinessUnit() : uniqueItemNonPool.getBusinessUnit());
    if (workOrderLine != null) {
      sale.setWorkOrderLineID(workOrderLine.getID());
      // The work order ID is set only when the line has a work order.
      if (workOrderLine.getWorkOrder() != null)
        sale.setWorkOrderID(workOrderLine.getWorkOrder().getID());
    }
    sale.setProduct(product);
    sale.setSizeDefinition(sizeDefinition);
    sale.setQuantity(quantity);
    sale.setAmount(amount);
    sale.setSalesDate(new Date(System.currentTimeMillis()));
    return obvatia.bl.Main.getBean(obvatia.dal.garment.IPDGarmentSalesHistory.class).create(sale);
  }

  /** The out-scan of an imported scan: as the packing one, with no delivery note id. */
  public void processOutScanOnDeliveryNote(long uniqueItemID, Object messages, boolean checkCustomer, long customerID, Object packingNoteLine, boolean extraDelivery, long scanType, boolean updatePackingNoteLine, Timestamp timestamp, Date date, DistributionPoint distributionPoint, FinishingMethod finishingMethod, int packingNoteID)
      throws obvatia.exceptions.ServerArchipelException {
    // Anything that is not an ArrayList or a PackingNoteLine is passed on as null. The scan is
    // never from mobile and never pooled.
    processOutScanOnDeliveryNote(uniqueItemID, messages instanceof ArrayList ? (ArrayList) messages : null, checkCustomer, customerID,
        packingNoteLine instanceof obvatia.bl.delivery.PackingNoteLine ? (obvatia.bl.delivery.PackingNoteLine) packingNoteLine : null, extraDelivery, (int) scanType, updatePackingNoteLine,
        timestamp, date, distributionPoint, finishingMethod, packingNoteID, false, false);
  }

  /**
   * Out-scans the unique item to the customer on the delivery (packing) note: the item's last out-scan moment
   * (timestamp, now when null), customer, delivery note and distribution point are set and stored, a scan row
   * is written for it, and with updatePackingNoteLine the delivered amount of the packing note line rises by one.
   * The messages list, when given, receives the ID code of the item scanned.
   */
  public void processOutScanOnDeliveryNote(long uniqueItemID, ArrayList messages, boolean checkCustomer, long customerID,
      obvatia.bl.delivery.PackingNoteLine packingNoteLine, boolean extraDelivery, int scanType, boolean updatePackingNoteLine,
      Timestamp timestamp, Date date, DistributionPoint distributionPoint, FinishingMethod finishingMethod, long packingNoteID,
      boolean fromMobile, boolean pool) throws obvatia.exceptions.ServerArchipelException {
    UniqueItem ui = genericLoad(uniqueItemID, UniqueItem.class);
    // The moment falls back from timestamp to the time of date, and then to now.
    Timestamp moment = timestamp != null ? timestamp
        : date != null ? new Timestamp(date.getTime()) : new Timestamp(System.currentTimeMillis());
    // The other-customer check needs all of these: checkCustomer, a customerID above 0, an item
    // with a customer of its own, and a non-pool item. Pool items may go to any customer.
    if (checkCustomer && customerID > 0 && ui.getCustomer() != null && ui.getCustomer().getID() > 0
        && ui.getCustomer().getID() != customerID && ui.getPoolItem() == 0)
      throw new obvatia.exceptions.ServerArchipelException(getResourceBundle("obvatia.bl.scan.Scan_Res").getString("msgOtherCustomer") + " " + ui.getPrimaryID());
    // A customerID of 0 or less keeps the item's own customer as its last customer.
    Customer customer = customerID > 0 ? new Customer(customerID) : ui.getCustomer();
    ui.setLastOutScanDate(moment);
    ui.setLastCustomer(customer);
    // A packingNoteID above 0 wins over the note of the packing note line. With neither, the last
    // delivery note is left as it was.
    if (packingNoteID > 0)
      ui.setLastDeliveryNoteNumber(packingNoteID);
    else if (packingNoteLine != null && packingNoteLine.getPackingNote() != null)
      ui.setLastDeliveryNoteNumber(packingNoteLine.getPackingNote().getID());
    if (distributionPoint != null)
      ui.setDistributionPointID(distributionPoint.getID());
    // The item is stored before its scan row is written. The scan takes the same moment as the
    // item's last out-scan, so the two agree.
    genericStore(ui);

    // Without a session the scan is made with no user session.
    Scan scan = ui.makeScan(getSession() == null ? null : getSession().toUserSession(), TRANSACTIONTYPE_OUTSCAN);
    scan.setScanTimestamp(moment);
    genericCreate(scan);

    if (updatePackingNoteLine && packingNoteLine != null) {
      // Each scanned item raises the delivered amount of the line by exactly one piece.
      packingNoteLine.setDeliveredAmount(packingNoteLine.getDeliveredAmount() + 1);
      genericStore(packingNoteLine);
    }
    if (messages != null)
      messages.add(ui.getPrimaryID());
    addUI(ui);
  }

  /**
   * The item to in-scan under the ID code at the business unit on date: NoDataFoundException when no item has the
   * code, ScanException ("ID code was scanned ...") when it was already in-scanned at or after date.
   */
  public UniqueItem getUniqueItemForInScan(long businessUnitID, String idCode, Object object, Object object3, boolean flag, java.util.Date date, int value, int value7)
      throws obvatia.exceptions.ServerArchipelException, ScanException {
    UniqueItem ui = findUniqueItem(businessUnitID, idCode);
    // An in-scan at the same moment as date counts as already scanned. A null date, or an item
    // never in-scanned, skips the check.
    if (date != null && ui.getLastInScanDate() != null && !ui.getLastInScanDate().before(date))
      throw new ScanException(getResourceBundle().getString("msgID_Code_was_scanned") + " " + ui.getLastInScanDate());
    return ui;
  }

  private UniqueItem findUniqueItem(long businessUnitID, String idCode) throws obvatia.exceptions.ServerArchipelException {
    UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(businessUnitID, idCode);
    if (ui == null)
      throw new obvatia.exceptions.NoDataFoundException(getResourceBundle().getString("msgIDCodeNotFound") + " " + idCode);
    return ui;
  }

  /**
   * The pool item to out-scan under the ID code at the business unit on date: NoDataFoundException when no item has
   * the code, ScanException when it is not a pool item or ("ID code was scanned ...") was already out-scanned at or
   * after date.
   */
  public UniqueItem getUniqueItemForPoolOutScan(long businessUnitID, String idCode, java.util.Date date) throws obvatia.exceptions.ServerArchipelException, ScanException {
    UniqueItem ui = findUniqueItem(businessUnitID, idCode);
    // The pool check comes first, so a non-pool item is reported as such even when it was also
    // scanned before.
    if (ui.getPoolItem() == 0)
      throw new ScanException(getResourceBundle("obvatia.bl.scan.Scan_Res").getString("msgNotAPoolItem") + " " + idCode);
    // An out-scan at the same moment as date counts as already scanned.
    if (date != null && ui.getLastOutScanDate() != null && !ui.getLastOutScanDate().before(date))
      throw new ScanException(getResourceBundle().getString("msgID_Code_was_scanned") + " " + ui.getLastOutScanDate());
    return ui;
  }

  /**
   * The unique item currently known under the ID code, as scanned at the session's business unit, with its fixed info
   * (grade, stock room location) that an issue books the stock by (NoDataFoundException when no item has the code).
   */
  public UniqueItem getCurrentUniqueItem(String idCode) throws obvatia.exceptions.ServerArchipelException {
    // Needs a session with a current business unit.
    UniqueItem ui = findUniqueItem(getSession().getCurrentBusinessUnit().getID(), idCode);
    pdUniqueItem.loadInfo(ui);
    return ui;
  }

  /**
   * The residual value of the item by its actual weeks in use (from its first issue until
   * referenceDate, today when null): [0] the value (replacementPrice times the percentage, rounded to
   * 2 decimals when round), [1] the percentage of the scheme's definition for that age, [2] the weeks.
   */
  public java.util.ArrayList<Double> calculateResidualValueActualWeeksInUse(obvatia.bl.customer.ResidualValueScheme rvs, UniqueItem ui,
      double replacementPrice, java.util.Date referenceDate, boolean round) {
    java.util.Date to = referenceDate == null ? new java.util.Date() : referenceDate;
    java.util.Date from = ui.getUniqueItemFixedInfo() == null ? null : ui.getUniqueItemFixedInfo().getFirstIssueDate();
    // Whole weeks between the first issue and the reference date, rounded down by the integer
    // division and never negative. For example, 20 days gives 2 weeks. A first issue after the
    // reference date, or no first issue date at all, counts as 0 weeks.
    int weeks = from == null ? 0 : (int) Math.max(0, (to.getTime() - from.getTime()) / (7L * 24 * 60 * 60 * 1000));
    obvatia.bl.customer.ResValSchemeDefinition def = rvs == null ? null : rvs.getProperDefinition(weeks);
    // Without a matching definition, a garment of 0 weeks keeps its full value and an older one is
    // worth nothing.
    double percentage = def == null ? (weeks == 0 ? 100.0 : 0.0) : def.getCalculatedValue(weeks);
    double value = replacementPrice * percentage / 100.0;
    if (round)
      value = Math.round(value * 100.0) / 100.0;
    java.util.ArrayList<Double> values = new java.util.ArrayList<>();
    values.add(value);
    values.add(percentage);
    values.add((double) weeks);
    return values;
  }

  /** True when the wearer employment has no issue history yet (this is its first issue). */
  public boolean isFirstIssuePerEmployment(long wearerEmploymentID) throws obvatia.exceptions.ServerArchipelException {
    obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
    sc.addCondition("WEAREREMPLOYMENT_ID", obvatia.util.SelectionCriteria.EQUAL, wearerEmploymentID, obvatia.util.SelectionCriteria.AND);
    Object n = pdScan.selectOneColumnGeneric("select count(*) from ISSUEHISTORY where 0 = 0", sc);
    // A null count is taken as no issue history. The "0 = 0" lets the criteria be appended with
    // AND.
    return n == null || ((Number) n).longValue() == 0;
  }

  /**
   * Sets whether the issue is charged as an exchange: 1 (to charge) when the employment already had an
   * issue of this product, 0 otherwise.
   */
  public void setIssueHistoryExchangeChargeStatus(IssueHistory issueHistory, long productID, obvatia.bl.garment.WearerEmployment wearerEmployment)
      throws obvatia.exceptions.ServerArchipelException {
    obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
    sc.addCondition("WEAREREMPLOYMENT_ID", obvatia.util.SelectionCriteria.EQUAL, wearerEmployment.getID(), obvatia.util.SelectionCriteria.AND);
    sc.addCondition("PRODUCT_ID", obvatia.util.SelectionCriteria.EQUAL, productID, obvatia.util.SelectionCriteria.AND);
    Object n = pdScan.selectOneColumnGeneric("select count(*) from ISSUEHISTORY where 0 = 0", sc);
    // The status is 1 as soon as one earlier issue of the product exists for the employment,
    // whatever its date.
    issueHistory.setExchangeChargeStatus((byte) (n != null && ((Number) n).longValue() > 0 ? 1 : 0));
  }
}
