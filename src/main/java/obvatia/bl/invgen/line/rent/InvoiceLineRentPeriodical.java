package obvatia.bl.invgen.line.rent;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Rent lines of periodical invoices (and of direct EU invoices with BDE): the product line's rent is
 * billed per week end after its cut-off date, at the rent price in force at that week end. The
 * quantity of a week is the standard delivery's rent quantity (billing method 1) or the inventory in
 * circulation of the product line. Weeks of the same price make one line, with a cost-centre line
 * per week.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentPeriodical extends AbstractInvoiceLineRentGenerator {

  /** Rent price and discount type of the product line prices (1 wash, 2 rent, 3 replacement). */
  static final int PLPC_PRICE_RENT = 2;

  protected InvoiceLineRentPeriodical() {
    super(1, 0);
  }

  @Override
  protected String getClassName() {
    return "RENT";
  }

  /** The rent of one product line for the weeks to bill (currHelperDates, set by doGenerateEULines). */
  @Override
  protected void doGeneratePeriodicalLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
    if (currHelperDates == null || currHelperDates.isEmpty()) {
      return;
    }
    ArrayList sdls = plpc.getBillingMethod() == 1 ? invoiceEntities.getStandardDeliveryLines(custInvGen, invoiceHeader, plpc) : null;
    TreeMap<Date, Integer> qtyPerWeekEnd = new TreeMap<>();
    for (Date weekEnd : currHelperDates) {
      if (!plpc.isBilledOnDate(weekEnd)) {
        continue;
      }
      int qty = sdls != null ? iLR_UtilityBean.calculateRentQtyFromSDL(custInvGen, weekEnd, sdls) : circulatingInventory(plpc, invoiceHeader, weekEnd);
      if (qty != 0) {
        qtyPerWeekEnd.put(weekEnd, qty);
      }
    }
    createRentLines(plpc, invoiceHeader, qtyPerWeekEnd, allActiveRENTPricesPerDate);
    if (!qtyPerWeekEnd.isEmpty()) {
      iLR_InvoiceEntities.setRentLineAlreadyCreated(true);
    }
  }

  /**
   * The inventory in circulation of the product line at the week end: the rental quantity
   * adjustments of its article on the customer's distribution points up to that day. Kept on the
   * product line (the rent line shows it).
   */
  private int circulatingInventory(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Date weekEnd) throws ServerArchipelException {
    int qty = pdProductListPerCustomer.getCirculatingInventory(invoiceHeader.getCustomer().getID(), -1L, weekEnd, id(plpc.getProduct()),
        id(plpc.getSizeDefinition()), id(plpc.getFinishingMethod()), false);
    plpc.setInventoryInCirc(qty);
    return qty;
  }

  private static long id(obvatia.bl.PersistentObject po) {
    return po != null ? po.getID() : -1L;
  }

  /**
   * One rent line per price of the weeks: the quantities of the weeks (cost-centre lines per week),
   * the price at each week end (the last known price when a week has none), less the rent discount.
   */
  void createRentLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Map<Date, Integer> qtyPerWeekEnd,
      HashMap<Date, Double> pricesPerWeekEnd) {
    if (qtyPerWeekEnd.isEmpty()) {
      return;
    }
    CostCenter cc = invoiceEntities.getDefaultCostCenter(invoiceHeader.getCustomer().getID());
    if (cc == null) {
      cc = invoiceHeader.getCostCenter();
    }
    HashMap reportPerPrice = new HashMap();
    HashMap invoicePerPrice = new HashMap();
    TreeMap<Double, Date[]> periodPerPrice = new TreeMap<>();
    for (Map.Entry<Date, Integer> e : qtyPerWeekEnd.entrySet()) {
      double price = iLR_UtilityBean.getPriceAtWeekend(e.getKey(), pricesPerWeekEnd, true);
      if (price == InvoiceLineRentUtilityBean.NO_PRICE && plpc.getCurrentPrice(PLPC_PRICE_RENT) != null) {
        price = plpc.getCurrentPriceValue(PLPC_PRICE_RENT);
      }
      if (price == InvoiceLineRentUtilityBean.NO_PRICE) {
        custInvGen.write_warningLOG("No rent price for " + plpc.getProduct().getCode() + " at " + e.getKey());
      }
      ccrp.insertOrUpdateCostCenterReportHT(reportPerPrice, cc, ABSDateUtils.getYearNumberOfWeek(e.getKey()),
          ABSDateUtils.getWeekNumber(e.getKey()), e.getValue().doubleValue(), price);
      ccil.insertOrUpdateCostCenterInvoiceHT(invoicePerPrice, cc, e.getValue().doubleValue(), price);
      Date[] period = periodPerPrice.get(price);
      if (period == null) {
        periodPerPrice.put(price, new Date[] {ABSDateUtils.getDateFirstDayOfWeek(e.getKey()), e.getKey()});
      } else {
        period[1] = e.getKey();
      }
    }
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    int priceFactor = plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getPriceFactor() : 1;
    double discount = plpc.getCurrentDiscountValue(PLPC_PRICE_RENT);
    for (Map.Entry<Double, Date[]> e : periodPerPrice.entrySet()) {
      double price = e.getKey();
      ArrayList reportLines = (ArrayList) reportPerPrice.get(Double.valueOf(price));
      ArrayList invoiceLines = (ArrayList) invoicePerPrice.get(Double.valueOf(price));
      double billQuantity = ccrp.processCostCenterReport(reportLines, price, discount, decimals + 2, priceFactor);
      double amount = price == InvoiceLineRentUtilityBean.NO_PRICE ? 0
          : ccil.processCostCenterInvoice(invoiceLines, price, discount, decimals + 2, priceFactor, 1d);
      InvoiceLineProduct line = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
          plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
          plpc.getSoilCountMethod(), price, discount, billQuantity, billQuantity, plpc.getInventoryInCirc(), amount,
          plpc.getRentBusinessUnit() != null ? plpc.getRentBusinessUnit().getID() : plpc.getProcessBU_ID(), 0, "", plpc,
          invoiceLineSubType, amount);
      line.setStartdate(e.getValue()[0]);
      line.setEnddate(e.getValue()[1]);
      line.setAllCostCenterReportLines(reportLines);
      line.setAllCostCenterInvoiceLines(invoiceLines);
    }
  }

  /**
   * Rent of a billing method 1 product line on a manual (direct) invoice: the standard delivery's
   * rent quantity on the invoice date at the product line's rent price. The billed quantity is
   * returned (for the overuse line).
   */
  @Override
  protected int doProcess_BM1(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities)
      throws ServerArchipelException {
    ArrayList sdls = invoiceEntities.getStandardDeliveryLines(custInvGen, invoiceHeader, plpc);
    int qty = iLR_UtilityBean.calculateRentQtyFromSDL(custInvGen, invoiceHeader.getInvoiceDate(), sdls);
    if (qty == 0) {
      return 0;
    }
    TreeMap<Date, Integer> one = new TreeMap<>();
    one.put(invoiceHeader.getInvoiceDate(), qty);
    HashMap<Date, Double> price = new HashMap<>();
    price.put(ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()), plpc.getCurrentPriceValue(PLPC_PRICE_RENT));
    createRentLines(plpc, invoiceHeader, one, price);
    return qty;
  }
}
