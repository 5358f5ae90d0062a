/*
 * Makes the wash invoice lines of one product line from two groups of cost-centre lines: LOG lines
 * grouped per size/distribution-point key and then per price, and COG lines grouped per price
 * only. generateWashLOGLine goes through the size keys and picks the matching report map and a
 * size for each, while generateWashCOGLine passes the COG maps with the product line's own size.
 * Both hand their maps to createLines, which creates one product line per price key. That line
 * carries the quantity, the amount priced by ccil, and both cost-centre line lists.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.billing.ObjectKeyValueForSDL;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The wash lines of a product line: LOG (washes of the laundry's own goods, per size and
 * distribution point and per price) and COG (washes of the customer's own goods, per price), from the
 * cost-centre lines that InvoiceLineWashUtilityBean collected in the wash entities.
 */
@Service
@Scope(value = "prototype")
public class InvoiceLineWashLogorCog extends AbstractInvoiceLineGenerator {

  /**
   * Subtypes set on the created lines: 0 for LOG, 1 for COG.
   */
  static final int SUBTYPE_LOG = 0;
  static final int SUBTYPE_COG = 1;

  InvoiceLineWashLogorCog() {
    super(2, 0);
  }

  /** One wash line per size/distribution point and price of the LOG cost-centre lines. */
  public void generateWashLOGLine(InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew, ProductListPerCustomer plpc)
      throws ServerArchipelException {
    // When LOG lines are not wanted or none were collected, invoiceLineCreated is left unchanged.
    if (!iew.isCreateWashLOGLine() || iew.getCostCenterInvoiceLinesPerPricePerSize() == null) {
      return;
    }
    custInvGen.write_debugMessage(3, "create wash LOG Line");
    for (Object o : iew.getCostCenterInvoiceLinesPerPricePerSize().entrySet()) {
      Map.Entry e = (Map.Entry) o;
      ObjectKeyValueForSDL sdlKey = (ObjectKeyValueForSDL) e.getKey();
      HashMap reportPerPrice = iew.getCostCenterReportLinesPerPricePerSize() == null ? null
          : (HashMap) iew.getCostCenterReportLinesPerPricePerSize().get(sdlKey);
      // The size comes from the key, else from the product line.
      SizeDefinition size = sdlKey.getSizeDefinition() != null ? sdlKey.getSizeDefinition() : plpc.getSizeDefinition();
      createLines(invoiceHeader, iew, plpc, size, (HashMap) e.getValue(), reportPerPrice, SUBTYPE_LOG);
    }
    // Set once the loop ends, even if every price was skipped for zero quantity.
    iew.setInvoiceLineCreated(true);
  }

  /** One COG wash line per price of the COG cost-centre lines. */
  public void generateWashCOGLine(InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew, ProductListPerCustomer plpc)
      throws ServerArchipelException {
    if (iew.getCostCenterInvoiceLinesCOGPerPrice() == null) {
      return;
    }
    custInvGen.write_debugMessage(3, "create wash COG Line");
    createLines(invoiceHeader, iew, plpc, plpc.getSizeDefinition(), iew.getCostCenterInvoiceLinesCOGPerPrice(),
        iew.getCostCenterReportLinesCOGPerPrice(), SUBTYPE_COG);
  }

  private void createLines(InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew, ProductListPerCustomer plpc, SizeDefinition size,
      HashMap invoiceLinesPerPrice, HashMap reportLinesPerPrice, int subType) {
    // Zero-quantity lines are kept when the zero-lines setting is on or the document type is 4 or
    // 5.
    boolean zeroLinesOrRevenue = settingsAndModules.isZeroLines() || invoiceHeader.getDocumentType() == 4
        || invoiceHeader.getDocumentType() == 5;
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    int priceFactor = plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getPriceFactor() : 1;
    // One wash discount applies to every price key of the product line.
    double discount = plpc.getCurrentDiscountValue(InvoiceLineWashUtilityBean.PLPC_PRICE_WASH);
    for (Object o : invoiceLinesPerPrice.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      KeyStructure key = (KeyStructure) e.getKey();
      ArrayList invoiceLines = (ArrayList) e.getValue();
      ArrayList reportLines = reportLinesPerPrice == null ? null
          : (ArrayList) reportLinesPerPrice.get(InvoiceLineWashUtilityBean.reportKey(key));
      double price = key.getPrice();
      // With report lines, the quantity is what ccrp returns after processing them; without, it is
      // the raw sum of the invoice lines.
      double quantity = reportLines != null
          ? ccrp.processCostCenterReport(reportLines, price, discount, decimals + 2, priceFactor)
          : sumQuantity(invoiceLines);
      if (quantity == 0 && !zeroLinesOrRevenue) {
        continue;
      }
      // A NO_PRICE key gives amount 0 and skips invoice-line processing.
      double notRoundedAmount = price == NO_PRICE ? 0.0
          : ccil.processCostCenterInvoice(invoiceLines, price, discount, decimals + 2, priceFactor, 1d);
      // The second quantity is truncated to an int, 7.6 becoming 7.
      InvoiceLine line = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), size, plpc.getFinishingMethod(),
          plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount,
          quantity, Double.valueOf(quantity).intValue(), 0, notRoundedAmount, iew.getProcessBU_ID(), 0, key.getBudget(), plpc,
          subType, 0);
      line.setInvoiceLineSubType(subType);
      line.setAllCostCenterReportLines(reportLines);
      line.setAllCostCenterInvoiceLines(invoiceLines);
    }
  }

  /**
   * Plain sum of the cost-centre invoice line quantities, used when a price key has no report
   * lines.
   */
  private static double sumQuantity(ArrayList invoiceLines) {
    double sum = 0;
    for (Object o : invoiceLines) {
      sum += ((obvatia.bl.billing.CostCenterInvoiceLine) o).getQuantity();
    }
    return sum;
  }

  @Override
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
  }
}
