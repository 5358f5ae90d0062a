/*
 * Bills garment rent per wearer. Each wearer inventory is matched to the customer's product line
 * for its article. For every helper week end on which the inventory is active, the wearer's
 * quantity is recorded together with a cost centre, grouped per product line. Each group is then
 * folded into cost-centre report lines (per year and week) and invoice lines (per cost centre).
 * From these, ccrp and ccil derive the billed quantity and amount of one product invoice line at
 * that product line's rent price and discount.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Garment rent per wearer (garment rent specification 6: the garments in circulation of each
 * wearer; 7: the wearer's maximum inventory), billed for each week end of the invoice in which the
 * wearer's inventory line is active, at the rent price of the customer's product line of the
 * article. One line per article and price, with cost-centre lines per week and cost centre of the
 * wearer's distribution point.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentWearer extends AbstractInvoiceLineGenerator {

  /**
   * Price type for the product line's current price and discount lookups; 2 is the rent price.
   */
  static final int PLPC_PRICE_RENT = 2;
  /**
   * Subtype passed to the superclass and set again on every line this generator creates.
   */
  static final int SUBTYPE_WEARER = 47;

  InvoiceLineRentWearer() {
    super(1, SUBTYPE_WEARER);
  }

  public void doGenerateLinesEU(AbstractCustomerInvoiceGenerator<?> cig, InvoiceHeader invoiceHeader, InvoiceEntities entities)
      throws ServerArchipelException {
    // A generator already assigned is kept even if a different cig is passed; the collections
    // below are still read from cig.
    if (custInvGen == null) {
      setCustomerInvoiceGenerator(cig);
    }
    List<Date> weekEnds = entities.getHelperDates();
    ArrayList wearerInventories = cig.getInitialCollection(CustomerCollection.WEARERINVENTORIES);
    ArrayList plpcs = cig.getInitialCollection(CustomerCollection.PLPC);
    // Without week ends or wearer inventories no line is made; a null product-line list does not
    // stop here, as plpcOf then returns null for every wearer.
    if (weekEnds == null || weekEnds.isEmpty() || wearerInventories == null || wearerInventories.isEmpty()) {
      return;
    }
    cig.write_debugMessage(2, "Create RENT per wearer lines");
    // Specification 7 bills the maximum inventory; any other value bills the garments in
    // circulation.
    boolean maxInventory = invoiceHeader.getCustomer().getGarmentRentSpecification() == 7;
    // Insertion order keeps the invoice lines in the order each product line's first wearer
    // appears; wearers of the same article share one entry.
    Map<ProductListPerCustomer, List<Object[]>> weeksPerPlpc = new LinkedHashMap<>();
    for (Object o : wearerInventories) {
      WearerInventory wi = (WearerInventory) o;
      ProductListPerCustomer plpc = plpcOf(plpcs, wi);
      if (plpc == null) {
        logProductWithNoValidWearer(wi.getProduct(), wi.getSizeDefinition(), wi.getFinishingMethod());
        continue;
      }
      int qty = maxInventory ? wi.getMaxInventory() : wi.getCircInventory();
      // A wearer with nothing to bill is skipped before its weeks are checked.
      if (qty == 0) {
        continue;
      }
      // Falls back to the invoice header's cost centre when the wearer has no employment or
      // distribution point.
      CostCenter cc = wi.getWearerEmployment() != null && wi.getWearerEmployment().getDistributionPoint() != null
          ? wi.getWearerEmployment().getDistributionPoint().getCostCenter() : invoiceHeader.getCostCenter();
      for (Date weekEnd : weekEnds) {
        if (activeOn(wi, weekEnd)) {
          // Entries are {week end, Integer quantity, cost centre}; a wearer with 5 garments active
          // on 3 of 4 week ends adds three entries of 5.
          weeksPerPlpc.computeIfAbsent(plpc, k -> new ArrayList<>()).add(new Object[] {weekEnd, qty, cc});
        }
      }
    }
    // Amounts are processed with two decimals more than the currency's, defaulting to 2 + 2
    // without a currency.
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    for (Map.Entry<ProductListPerCustomer, List<Object[]>> e : weeksPerPlpc.entrySet()) {
      ProductListPerCustomer plpc = e.getKey();
      // Without a current rent price the price is NO_PRICE; quantities are still reported but the
      // amount is forced to 0.
      double price = plpc.getCurrentPrice(PLPC_PRICE_RENT) != null ? plpc.getCurrentPriceValue(PLPC_PRICE_RENT) : NO_PRICE;
      double discount = plpc.getCurrentDiscountValue(PLPC_PRICE_RENT);
      ArrayList reportLines = new ArrayList();
      ArrayList invoiceLines = new ArrayList();
      for (Object[] w : e.getValue()) {
        Date weekEnd = (Date) w[0];
        CostCenter cc = (CostCenter) w[2];
        // Report lines are keyed by cost centre, year of the week and week number, so they keep
        // the weekly detail the invoice lines drop.
        ccrp.insertOrUpdateCostCenterReport(reportLines, cc, ABSDateUtils.getYearNumberOfWeek(weekEnd), ABSDateUtils.getWeekNumber(weekEnd),
            ((Integer) w[1]).doubleValue());
        ccil.insertOrUpdateCostCenterInvoice(invoiceLines, cc, ((Integer) w[1]).doubleValue());
      }
      // The finishing method's price factor scales the price; 1 without one.
      int priceFactor = plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getPriceFactor() : 1;
      double billQuantity = ccrp.processCostCenterReport(reportLines, price, discount, decimals + 2, priceFactor);
      double amount = price == NO_PRICE ? 0 : ccil.processCostCenterInvoice(invoiceLines, price, discount, decimals + 2, priceFactor, 1d);
      InvoiceLineProduct line = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
          plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount,
          billQuantity, billQuantity, 0, amount, plpc.getProcessBU_ID(), 0, "", plpc, SUBTYPE_WEARER, amount);
      line.setInvoiceLineSubType(SUBTYPE_WEARER);
      line.setAllCostCenterReportLines(reportLines);
      line.setAllCostCenterInvoiceLines(invoiceLines);
    }
  }

  /**
   * Active from dateActive inclusive up to dateInActive exclusive, an absent bound being open;
   * inactive on the 8th counts the week end of the 7th but not the 8th.
   */
  private static boolean activeOn(WearerInventory wi, Date date) {
    return (wi.getDateActive() == null || ABSDateUtils.compareSQLDates(wi.getDateActive(), date) <= 0)
        && (wi.getDateInActive() == null || ABSDateUtils.compareSQLDates(wi.getDateInActive(), date) > 0);
  }

  /**
   * First match wins: same product by equals, size absent, equal or coded "*", finishing method
   * absent or equal.
   */
  private static ProductListPerCustomer plpcOf(List<?> plpcs, WearerInventory wi) {
    if (plpcs == null) {
      return null;
    }
    for (Object o : plpcs) {
      ProductListPerCustomer p = (ProductListPerCustomer) o;
      if (p.getProduct() != null && p.getProduct().equals(wi.getProduct())
          && (p.getSizeDefinition() == null || p.getSizeDefinition().equals(wi.getSizeDefinition())
              || "*".equals(p.getSizeDefinition().getCode()))
          && (p.getFinishingMethod() == null || p.getFinishingMethod().equals(wi.getFinishingMethod()))) {
        return p;
      }
    }
    return null;
  }

  /**
   * This generator makes no direct lines; its lines come only from doGenerateLinesEU.
   */
  @Override
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
  }
}
