package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.customer.GenericPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loss charges (invoice line type 9) for the garments of the wearers of a customer product line:
 * the garments still in circulation when the wearer, the wearer inventory or the product line became
 * inactive are charged at the loss price (price type 3). Subclasses pick the wearer inventories and
 * the subtype (33 product line inactive, 34 wearer inventory inactive, 35 wearer inactive) and call
 * createDirectLossInvoiceLine per inventory.
 */
public abstract class InvoiceLineLossCharge_Garments extends AbstractInvoiceLineGenerator_PLPCbased {

  /**
   * Stays on the line when there is no loss price; the percentage is never applied to it.
   */
  private static final double NO_PRICE = -999.0d;

  /**
   * The customer's wearer inventories still to be processed by the wash lines of this run; the
   * inventories that get a depreciation loss charge are taken out of it.
   */
  protected ArrayList<WearerInventory> wearerInventoriesCopyForWash;

  protected InvoiceLineLossCharge_Garments(int invoiceLineType, int invoiceLineSubType) {
    super(invoiceLineType, invoiceLineSubType);
  }

  @Override
  protected String getClassName() {
    return "LOSS CHARGE";
  }

  @Override
  @SuppressWarnings("unchecked")
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // Loaded before the subclass runs, because the subclass takes inventories out of it; the rest
    // is passed on only afterwards.
    wearerInventoriesCopyForWash = (ArrayList<WearerInventory>) custInvGen
        .getInitialCollection(CustomerCollection.WEARERINVENTORIES_FOR_WASH);
    super.doGenerateDirectLines(invoiceHeader);
    if (wearerInventoriesCopyForWash != null) {
      custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES_FOR_WASH, wearerInventoriesCopyForWash);
    }
  }

  /**
   * Creates one loss charge line for qty garments of the wearer inventory and adds it to the
   * invoice. The price is the loss price of the product line; withPercentage charges only the given
   * percentage of it (the loss percentage of an inactive wearer or product line). When the customer
   * is not charged for loss the line is made not extended, as a warning on the invoice. The line ends
   * at endDate and the quantity is added to the inventory's loss-charged quantity. Returns the line,
   * or null when no line is made (no quantity).
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  protected InvoiceLineProduct createDirectLossInvoiceLine(Customer customer, ProductListPerCustomer plpc,
      WearerInventory wInv, int qty, Date endDate, InvoiceHeader invoiceHeader, TaxGroup taxGroup, List specialCharges,
      Map<SpecialCharge, Double> custSpecChargeAmounts, long invoiceLineSubType, boolean withPercentage, double percentage)
      throws ServerArchipelException {
    // Loss price (type 3) valid at the invoice date.
    GenericPrice gPrice = pdPrices.findPrice(3, plpc, invoiceHeader.getInvoiceDate());
    double price = gPrice == null ? NO_PRICE : gPrice.getPrice();
    // The check sees the full loss price, before any percentage is applied.
    if (!invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(),
        plpc.getFinishingMethod(), price, qty, "Loss charges", customer.getNumber())) {
      return null;
    }
    if (withPercentage && price != NO_PRICE) {
      int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
      // Example: a loss price of 40.00 at 25 percent gives 10.00, rounded to the currency decimals
      // (2 without a currency).
      price = ABSNumberUtils.round(price * percentage / 100.0, decimals);
    }
    // A customer not charged for loss still gets the line, only not extended.
    boolean extend = customer.isChargeLossCharge();
    // Adds the customer's special charges of line type 9 to the ones passed in.
    List lineSpecialCharges = PersistentObject.union(specialCharges,
        (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(Integer.valueOf(9)));
    InvoiceLineProduct line = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
        plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), 9, 0, price, 0.0D, qty, qty,
        wInv.getCircInventory(), extend, taxGroup, lineSpecialCharges, custSpecChargeAmounts, price, true,
        plpc.getProcessBU_ID(), plpc, false);
    line.setInvoiceLineSubType(invoiceLineSubType);
    line.setWearerEmployment(wInv.getWearerEmployment());
    line.setEnddate(endDate);
    // The parent type is the invoice line type held under key 1.
    line.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
    line.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
    // The invoice's line list must already exist here.
    invoiceHeader.getInvoiceLines().add(line);
    // Grows by qty on every call, so a second call for the same garments counts them twice.
    wInv.setLossChargedQty(wInv.getLossChargedQty() + qty);
    return line;
  }
}
