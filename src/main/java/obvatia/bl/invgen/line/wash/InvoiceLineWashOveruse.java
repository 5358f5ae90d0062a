/*
 * Makes overuse invoice lines from the overuse cost-centre maps of the wash entities, which
 * processFreeOfCharge fills with the washes above the free quantity. Each price key is paired with
 * its report lines through reportKey. Its quantity is summed from the invoice lines, and when it
 * is non-zero, ccil prices it into one product line of subtype 44. Unlike the LOG and COG lines,
 * no discount is passed anywhere.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The wash overuse lines of a product line: the washes above its free-of-charge quantity (with
 * FREEOFCHARGECPL 2), one line per price of the overuse cost-centre lines.
 */
@Service
@Scope(value = "prototype")
public class InvoiceLineWashOveruse extends AbstractInvoiceLineGenerator {

  static final int SUBTYPE_OVERUSE = 44;

  InvoiceLineWashOveruse() {
    super(2, SUBTYPE_OVERUSE);
  }

  public void generateOveruse(InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew, ProductListPerCustomer plpc)
      throws ServerArchipelException {
    custInvGen.write_debugMessage(3, "create wash Overuse Line");
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    int priceFactor = plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getPriceFactor() : 1;
    // Requires the overuse invoice-line map to be set before this is called.
    for (Object o : iew.getCostCenterInvoiceLinesOveruse().entrySet()) {
      Map.Entry e = (Map.Entry) o;
      KeyStructure key = (KeyStructure) e.getKey();
      ArrayList invoiceLines = (ArrayList) e.getValue();
      ArrayList reportLines = iew.getCostCenterReportLinesOveruse() == null ? null
          : (ArrayList) iew.getCostCenterReportLinesOveruse().get(InvoiceLineWashUtilityBean.reportKey(key));
      double price = key.getPrice();
      // The quantity is the raw sum, not the value ccrp returns.
      double quantity = 0;
      for (Object l : invoiceLines) {
        quantity += ((obvatia.bl.billing.CostCenterInvoiceLine) l).getQuantity();
      }
      // Report lines are processed before the zero check, even for a price that produces no line.
      if (reportLines != null) {
        ccrp.processCostCenterReport(reportLines, price, 0, decimals + 2, priceFactor);
      }
      if (quantity == 0) {
        continue;
      }
      // A NO_PRICE key gives amount 0 and skips invoice-line processing.
      double notRoundedAmount = price == NO_PRICE ? 0.0 : ccil.processCostCenterInvoice(invoiceLines, price, 0, decimals + 2, priceFactor, 1d);
      // Discount is 0 and the second quantity is truncated to an int.
      InvoiceLine line = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
          plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, quantity,
          Double.valueOf(quantity).intValue(), 0, notRoundedAmount, iew.getProcessBU_ID(), 0, key.getBudget(), plpc, SUBTYPE_OVERUSE, 0);
      line.setInvoiceLineSubType(SUBTYPE_OVERUSE);
      line.setAllCostCenterReportLines(reportLines);
      line.setAllCostCenterInvoiceLines(invoiceLines);
    }
  }

  /**
   * This generator makes no direct lines; overuse lines come only from generateOveruse.
   */
  @Override
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
  }
}
