package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.product.WeighingCategory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Wash by weight: one line per weighing category of the customer's weighing tickets, with the net
 * weight (gross minus tare) of their lines as quantity, priced per kilo by the customer's wash price
 * of the category at the invoice date. It runs twice per invoice: for the clean tickets (soil false,
 * sub type 0) and for the soil tickets (soil true, sub type 1), both of line type 27.
 */
@Service
@Scope("prototype")
public class InvoiceLineSoilClean_Weighing extends AbstractInvoiceLineGenerator {

  static final int LINE_TYPE_WEIGHING = 27;
  static final int SUBTYPE_CLEAN = 0;
  static final int SUBTYPE_SOIL = 1;
  /** Price type of the wash prices (IPricesPDHelper). */
  static final int PRICE_TYPE_WASH = 1;

  /**
   * Registered with the clean subtype; the soil run passes its subtype when each line is made.
   */
  InvoiceLineSoilClean_Weighing() {
    super(LINE_TYPE_WEIGHING, SUBTYPE_CLEAN);
  }

  public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader, boolean soil) throws ServerArchipelException {
    // Nothing is made when line type 27 is not defined for this invoice.
    if (!isInvoiceLineTypeDefined(LINE_TYPE_WEIGHING)) {
      return;
    }
    ArrayList lines = custInvGen.getInitialCollection(soil ? CustomerCollection.SOILTICKETLINES : CustomerCollection.CLEANTICKETLINES);
    if (lines == null || lines.isEmpty()) {
      return;
    }
    custInvGen.write_debugMessage(3, "Create " + (soil ? "SOIL" : "CLEAN") + " weighing lines");
    // Keeps the lines in the order in which each category first appears.
    Map<WeighingCategory, Double> weightPerCategory = new LinkedHashMap<>();
    for (Object o : lines) {
      WeighingTicketLine wtl = (WeighingTicketLine) o;
      // Ticket lines without a category are neither weighed nor billed.
      if (wtl.getWeighingCategory() == null) {
        continue;
      }
      // Example: gross 120.5 and tare 20.5 give 100.0 kilos; a negative net lowers the category
      // total.
      double net = wtl.getGrossWeight() - wtl.getTareWeight();
      weightPerCategory.merge(wtl.getWeighingCategory(), net, Double::sum);
    }
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    Date priceDate = invoiceHeader.getInvoiceDate();
    for (Map.Entry<WeighingCategory, Double> e : weightPerCategory.entrySet()) {
      WeighingCategory wc = e.getKey();
      double kilos = e.getValue();
      // No price service counts the same as no price.
      GenericPrice gp = pdPrices == null ? null : pdPrices.findPrice(PRICE_TYPE_WASH, wc, priceDate);
      double price = gp == null ? NO_PRICE : gp.getPrice();
      if (gp == null) {
        custInvGen.write_warningLOG("No price for weighing category " + wc.getCode() + " on " + priceDate);
      }
      // Without a price the line is still made, with amount 0; 100 kilos at 0.85 gives 85.00.
      double amount = price == NO_PRICE ? 0 : ABSNumberUtils.round(kilos * price, decimals);
      createVariousInvoiceLine(invoiceHeader, wc.getCode(), wc.getDescription(),
          kilos, 0, 0, amount, price, invoiceHeader.getInvoiceBusinessUnit() == null ? 0 : invoiceHeader.getInvoiceBusinessUnit().getID(),
          null, 0, 0, soil ? SUBTYPE_SOIL : SUBTYPE_CLEAN, amount);
    }
  }
}
