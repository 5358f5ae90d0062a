package obvatia.bl.invgen.line.wash;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.billing.ObjectKeyValueForSDL;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSServerUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Helpers of the wash line generators: the customer's active price lists of a date and the
 * (week-end) dates of the deliveries that wash is priced on.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashUtilityBean implements MethodObject {

  /**
   * The invoice customer's price lists of the price type (1 wash, 2 rent, 4 sales) active on the
   * date; prices true gives the price lists, false the discount lists.
   */
  public ArrayList getAllActivePriceLists(InvoiceHeader invoiceHeader, int priceType, Date date, boolean prices)
      throws ServerArchipelException {
    return Main.getBean(IPricesPDHelper.class).getAllActivePriceLists(invoiceHeader.getCustomer(), priceType, date, prices);
  }

  /**
   * The distinct week ends (last day of the week) of the delivery dates of the delivery notes and of
   * the client delivery notes of the lines. For LLG the week end is the day before (as for the
   * invoice end date).
   */
  public ArrayList<Date> getDistinctEndOfWeeksDeliveryDates(ArrayList deliveryNotes, ArrayList cdnLines,
      InvoiceSettingAndModulesReader settings) {
    ArrayList<Date> dates = new ArrayList<>();
    // Without settings the week ends are not shifted.
    boolean llg = settings != null && settings.isForCompanyLLG();
    for (Date deliveryDate : deliveryDates(deliveryNotes, cdnLines)) {
      Date weekEnd = ABSDateUtils.getDateLastDayOfWeek(deliveryDate);
      if (llg) {
        // For LLG the week ends one day earlier, matching its invoice end date.
        weekEnd = ABSDateUtils.getDatePlusDays(weekEnd, -1);
      }
      // Keeps the first-seen order and adds each week end only once.
      if (!dates.contains(weekEnd)) {
        dates.add(weekEnd);
      }
    }
    return dates;
  }

  /** Adds each distinct delivery date (without time) of the notes and client note lines to dates. */
  @SuppressWarnings("unchecked")
  public void getDistinctDeliveryDates(ArrayList deliveryNotes, ArrayList cdnLines, ArrayList dates) {
    for (Date deliveryDate : deliveryDates(deliveryNotes, cdnLines)) {
      // The time is cleared so that two deliveries on the same day count as one date, because Date
      // equality compares milliseconds.
      Date day = ABSServerUtils.getDateClear(deliveryDate);
      // dates is the caller's list, so days already in it are not added again.
      if (!dates.contains(day)) {
        dates.add(day);
      }
    }
  }

  /** Wash price type of the product line prices (1 wash, 2 rent, 3 replacement). */
  static final int PLPC_PRICE_WASH = 1;

  /** The report lines of a key: the key text that the cost-centre report maps use ("budget|price|"). */
  public static String reportKey(KeyStructure key) {
    // A null budget becomes empty text. For example, budget "B1" and price 12.5 give "B1|12.5|",
    // and no budget with price 12.5 gives "|12.5|".
    return (key.getBudget() == null ? "" : key.getBudget()) + "|" + key.getPrice() + "|";
  }

  /**
   * Both products must be present and equal. A missing size on either side, or a product line size
   * with code "*", matches any size. A missing finishing method on either side matches any method.
   */
  static boolean sameArticle(ProductListPerCustomer plpc, Product product, SizeDefinition size, FinishingMethod fm) {
    // Persistent objects compare by identity: the line's and the product line's objects are other instances.
    return plpc.getProduct() != null && product != null && plpc.getProduct().getID() == product.getID()
        && (plpc.getSizeDefinition() == null || size == null || plpc.getSizeDefinition().getID() == size.getID()
            || "*".equals(plpc.getSizeDefinition().getCode()))
        && (plpc.getFinishingMethod() == null || fm == null || plpc.getFinishingMethod().getID() == fm.getID());
  }

  static CostCenter costCenterOf(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader) {
    // The customer's default cost centre comes first, then the invoice header's cost centre.
    CostCenter cc = custInvGen.getInvoiceEntities() == null || invoiceHeader.getCustomer() == null ? null
        : custInvGen.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());
    // a customer without cost centres books on none (id 0, as the cost-centre lines are stored)
    return cc != null ? cc : invoiceHeader.getCostCenter() != null ? invoiceHeader.getCostCenter() : new CostCenter(0);
  }

  @SuppressWarnings("unchecked")
  static HashMap sub(HashMap outer, Object key) {
    HashMap inner = (HashMap) outer.get(key);
    if (inner == null) {
      inner = new HashMap();
      outer.put(key, inner);
    }
    return inner;
  }

  /**
   * On-site inventory of a product line invoiced on soil (billing method 3): the soiled quantity is
   * the sum of its on-site inventory adjustments, which are kept for update; the wash is then based
   * on soil.
   */
  public void processOnSiteInvetory(AbstractCustomerInvoiceGenerator<?> custInvGen, ProductListPerCustomer plpc, ArrayList deliveryNotes,
      InvoiceEntitiesWash iew) {
    List<OnSiteInventoryAdjustment> adjustments = plpc.getOnSiteInventoryAdjustmentLines();
    if (adjustments == null || adjustments.isEmpty()) {
      return;
    }
    // Adds to the soiled quantity already collected rather than replacing it.
    int soiled = iew.getQtySoiled();
    for (OnSiteInventoryAdjustment a : adjustments) {
      soiled += a.getQuantity();
      // The update list holds each adjustment only once.
      if (!iew.getOnSiteInventoryForUpdate().contains(a)) {
        iew.getOnSiteInventoryForUpdate().add(a);
      }
    }
    iew.setQtySoiled(soiled);
    iew.setInvoiceLineBasedOnSoil(true);
    custInvGen.write_debugMessage(3, "On-site inventory soiled QTY=" + soiled);
  }

  /**
   * The washes of the product line on the delivery notes: per size and distribution point and per
   * price (the note line's price, else the line's wash price) the delivered quantity (the not
   * delivered quantity in the no-delivery pass) goes into the cost-centre report and invoice lines
   * of the wash (LOG); the delivered COG quantity likewise into the COG lines.
   */
  @SuppressWarnings("unchecked")
  public void processPackingNoteLinesForWash(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader,
      ProductListPerCustomer plpc, InvoiceEntitiesWash iew) throws ServerArchipelException {
    CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
    CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
    CostCenter cc = costCenterOf(custInvGen, invoiceHeader);
    // Continues from the delivered quantity already counted for this product line.
    int delivered = iew.getDeliveredQty();
    for (Object o : iew.getDeliveryNotes()) {
      PackingNote pn = (PackingNote) o;
      if (pn.getAllPackingNoteLines() == null) {
        continue;
      }
      for (PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
        if (!sameArticle(plpc, pnl.getProduct(), pnl.getSizeDefinition(), pnl.getFinishingMethod())) {
          continue;
        }
        // In the no-delivery pass the not-delivered amount is used, and COG is zero (see below).
        double qty = iew.isCreateWashNoDelivery() ? pnl.getNoDeliveryAmount() : pnl.getDeliveredAmount();
        // A note without a delivery date is priced and reported on the invoice date.
        Date date = pn.getDeliveryDate() != null ? pn.getDeliveryDate() : invoiceHeader.getInvoiceDate();
        // The note line's own price takes precedence over the price lists.
        double price = pnl.getPrice() != null ? pnl.getPrice().doubleValue() : washPrice(iew, plpc, date);
        if (qty != 0 && iew.isCreateWashLOGLine()) {
          ObjectKeyValueForSDL sdlKey = new ObjectKeyValueForSDL(pnl.getSizeDefinition() != null ? pnl.getSizeDefinition()
              : plpc.getSizeDefinition(), pn.getDistributionPoint());
          // The report gets the quantity cut to an int (2.5 gives 2), while the invoice line gets
          // the full double.
          ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(sub(iew.getCostCenterReportLinesPerPricePerSize(), sdlKey), cc, date,
              (int) qty, price, "", "");
          ccil.insertOrUpdateCostCenterInvoiceHTBudget(sub(iew.getCostCenterInvoiceLinesPerPricePerSize(), sdlKey), cc, qty, price,
              qty, true, false, 0.0, "", "");
          if (!iew.getArrayKeyValueForSDL().contains(sdlKey)) {
            iew.getArrayKeyValueForSDL().add(sdlKey);
          }
          // Only quantities booked into wash (LOG) lines count as delivered.
          delivered += (int) qty;
        }
        // The no-delivery pass never books COG.
        double cog = iew.isCreateWashNoDelivery() ? 0 : pnl.getDeliveredCogQty();
        if (cog != 0 && iew.isCreateWashCOGLine()) {
          // Without a COG price, the COG is charged at the wash price of this note line.
          double priceCOG = pnl.getPriceCOG() != null ? pnl.getPriceCOG().doubleValue() : price;
          ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(iew.getCostCenterReportLinesCOGPerPrice(), cc, date, (int) cog, priceCOG, "", "");
          ccil.insertOrUpdateCostCenterInvoiceHTBudget(iew.getCostCenterInvoiceLinesCOGPerPrice(), cc, cog, priceCOG, cog, true, false,
              0.0, "", "");
        }
        // Cost centres are collected only when the list exists, and each one only once.
        if (iew.getDistinctCostCenters() != null && cc != null && !iew.getDistinctCostCenters().contains(cc)) {
          iew.getDistinctCostCenters().add(cc);
        }
      }
    }
    iew.setDeliveredQty(delivered);
    // Set from the product line whether or not anything was delivered.
    iew.setCheckFreeOfCharge(plpc.getQtyFreeOfCharge() > 0);
  }

  /**
   * The wash price of the product line for a delivery: from the wash price lists of its price date
   * (the delivery date itself, else its week end, as initializeSalesWashPriceDates keyed them), else
   * the line's current wash price.
   */
  double washPrice(InvoiceEntitiesWash iew, ProductListPerCustomer plpc, Date deliveryDate) throws ServerArchipelException {
    HashMap listsPerDate = iew.getAllActiveWASHPriceListsPerDate();
    // Lists keyed by the delivery date itself take precedence over the lists of its week end.
    Date priceDate = listsPerDate != null && listsPerDate.containsKey(deliveryDate) ? deliveryDate
        : ABSDateUtils.getDateLastDayOfWeek(deliveryDate);
    ArrayList lists = listsPerDate == null ? null : (ArrayList) listsPerDate.get(priceDate);
    // An empty list is passed as null.
    GenericPrice p = Main.getBean(IPricesPDHelper.class).findPrice(PricesPDHelper.WASH, lists == null || lists.isEmpty() ? null : lists,
        plpc, priceDate);
    // Without a list price, the product line's current wash price is used.
    return p != null ? p.getPrice() : plpc.getCurrentPriceValue(PLPC_PRICE_WASH);
  }

  /**
   * The sold quantities of a sales product line on the client delivery notes (scanned out), per
   * price (the line's wash/sales price) into the sold cost-centre lines; the lines are kept as
   * processed.
   */
  @SuppressWarnings("unchecked")
  public void processSalesLineForCDN(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
      InvoiceEntitiesWash iew) {
    CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
    CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
    CostCenter cc = costCenterOf(custInvGen, invoiceHeader);
    if (iew.getcProcessedCDNLines() == null) {
      iew.initializecProcessedCDNLines();
    }
    // All lines are charged the product line's current wash price; note lines and price lists are
    // not consulted.
    double price = plpc.getCurrentPriceValue(PLPC_PRICE_WASH);
    for (Object o : iew.getCdnLines()) {
      ClientDeliveryNoteLine line = (ClientDeliveryNoteLine) o;
      if (!sameArticle(plpc, line.getProduct(), line.getSizeDefinition(), line.getFinishingMethod())
          || iew.getcProcessedCDNLines().contains(line)) {
        continue;
      }
      int qty = line.getQtyScannedOut();
      Date date = line.getClientDeliveryNote() != null && line.getClientDeliveryNote().getDeliveryDate() != null
          ? line.getClientDeliveryNote().getDeliveryDate() : invoiceHeader.getInvoiceDate();
      if (qty != 0) {
        ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(iew.getCostCenterReportLinesSoldPerPrice(), cc, date, qty, price, "", "");
        ccil.insertOrUpdateCostCenterInvoiceHTBudget(iew.getCostCenterInvoiceLinesSoldPerPrice(), cc, qty, price, qty, true, false, 0.0,
            "", "");
      }
      // Marked as processed even when its quantity is zero.
      iew.getcProcessedCDNLines().add(line);
    }
  }

  /**
   * The product line's free-of-charge washes: that many washes are taken off the wash (LOG) invoice
   * lines, the lowest prices first. With FREEOFCHARGECPL 2 the washes above the free quantity are
   * charged as overuse instead of as wash.
   */
  @SuppressWarnings("unchecked")
  public void processFreeOfCharge(AbstractCustomerInvoiceGenerator<?> custInvGen, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
      InvoiceEntitiesWash iew) {
    double free = plpc.getQtyFreeOfCharge();
    // Nothing is done without a free quantity or without wash invoice lines.
    if (free <= 0 || iew.getCostCenterInvoiceLinesPerPricePerSize() == null) {
      return;
    }
    // Overuse applies only with setting 2 and an overuse line map.
    boolean overuse = custInvGen.getSettingOrModule().getIntSystemSetting("FREEOFCHARGECPL") == 2
        && iew.getCostCenterInvoiceLinesOveruse() != null;
    // Lines of all sizes are flattened so that the lowest prices are freed first across sizes.
    List<Object[]> entries = new ArrayList<>();
    for (Object perPrice : iew.getCostCenterInvoiceLinesPerPricePerSize().values()) {
      for (Object e : ((HashMap) perPrice).entrySet()) {
        Map.Entry me = (Map.Entry) e;
        entries.add(new Object[] {me.getKey(), me.getValue(), perPrice});
      }
    }
    // Sorted ascending by price; the sort is stable, so equal prices keep the map's order.
    entries.sort((a, b) -> Double.compare(((KeyStructure) a[0]).getPrice(), ((KeyStructure) b[0]).getPrice()));
    CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
    CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
    double remainingFree = free;
    for (Object[] e : entries) {
      KeyStructure key = (KeyStructure) e[0];
      for (Iterator it = ((List) e[1]).iterator(); it.hasNext();) {
        obvatia.bl.billing.CostCenterInvoiceLine l = (obvatia.bl.billing.CostCenterInvoiceLine) it.next();
        // Example: free 10, lines of 6 at 1.00 and 8 at 2.00. The first line drops to 0 and the
        // second keeps 4; with overuse those 4 move to overuse at 2.00 and the wash line becomes
        // 0.
        double take = Math.min(remainingFree, l.getQuantity());
        remainingFree -= take;
        double rest = l.getQuantity() - take;
        if (overuse && rest > 0) {
          ccil.insertOrUpdateCostCenterInvoiceHTBudget(iew.getCostCenterInvoiceLinesOveruse(), l.getCostCenter(), rest, key.getPrice(),
              rest, true, false, 0.0, "", "");
          ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(iew.getCostCenterReportLinesOveruse(), l.getCostCenter(),
              invoiceHeader.getInvoiceDate(), (int) rest, key.getPrice(), "", "");
          rest = 0;
        }
        // Quantity and billed quantity are kept equal.
        l.setQuantity(rest);
        l.setBilledQty(rest);
      }
    }
    // "not used" is above zero when the free quantity exceeds all washes.
    custInvGen.write_debugMessage(3, "Free of charge QTY=" + free + ", not used=" + remainingFree);
  }

  /**
   * Notes and client notes without a delivery date are skipped. Duplicate dates are kept, and the
   * callers remove them. Null lists give no dates.
   */
  private static List<Date> deliveryDates(List deliveryNotes, List cdnLines) {
    List<Date> result = new ArrayList<>();
    if (deliveryNotes != null) {
      for (Object o : deliveryNotes) {
        Date d = ((PackingNote) o).getDeliveryDate();
        if (d != null) {
          result.add(d);
        }
      }
    }
    if (cdnLines != null) {
      for (Object o : cdnLines) {
        ClientDeliveryNote cdn = ((ClientDeliveryNoteLine) o).getClientDeliveryNote();
        if (cdn != null && cdn.getDeliveryDate() != null) {
          result.add(cdn.getDeliveryDate());
        }
      }
    }
    return result;
  }
}
