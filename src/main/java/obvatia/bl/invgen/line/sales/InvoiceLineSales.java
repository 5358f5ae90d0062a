package obvatia.bl.invgen.line.sales;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.wash.InvoiceEntitiesWash;
import obvatia.bl.invgen.line.wash.InvoiceLineWashUtilityBean;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Sales lines (invoice line type 5): one product line per delivered sales or credit note line,
 * at its sales price less its discount; credit note lines (returned quantities) are negative. The
 * notes of the lines are kept as the customer's invoiced sales and credit notes.
 */
@Service
@Scope("prototype")
public class InvoiceLineSales extends AbstractInvoiceLineGenerator {

  public static final int LINE_TYPE_SALES = 5;

  public InvoiceLineSales() {
    super(LINE_TYPE_SALES, 0);
  }

  /** Sales lines of a direct (EU) invoice from the sales and credit note lines of the customer. */
  public void doGenerateDirectLinesEU(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // Nothing is made unless sales lines (type 5) are defined for the invoice.
    if (!isInvoiceLineTypeDefined(LINE_TYPE_SALES)) {
      return;
    }
    ArrayList lines = custInvGen.getInitialCollection(CustomerCollection.SALES_CREDIT_NOTELINES);
    // the sales and credit notes billed here are marked invoiced once the invoice is stored
    ArrayList<WorkOrder> notesInvoiced = lines == null ? new ArrayList<>()
        : custInvGen.getInvoiceEntities().getProcessedInvoiceEntities().getSalesAndCreditNotesInvoiced();
    if (lines == null) {
      // a sales-order invoice collects the shipped lines of its delivery notes' orders instead
      lines = custInvGen.getInitialCollection(CustomerCollection.WORKORDERSFORSALES);
    }
    if (lines == null || lines.isEmpty()) {
      return;
    }
    custInvGen.write_debugMessage(2, "CREATE SALES LINES ");
    for (Object o : lines) {
      WorkOrderLine wol = (WorkOrderLine) o;
      // Each note is recorded once, and before the zero check, so a note whose lines net to zero
      // still counts as invoiced.
      if (wol.getWorkOrder() != null && !notesInvoiced.contains(wol.getWorkOrder())) {
        notesInvoiced.add(wol.getWorkOrder());
      }
      // Returned quantity is subtracted: 2 filled and 5 returned gives -3, a negative credit line.
      double quantity = wol.getQuantityFilled() - wol.getQuantityReturned();
      if (quantity == 0) {
        continue;
      }
      double price = wol.getSalesPrice();
      // Unrounded amount, e.g. 4 at 10.00 with 25% discount gives 4 * 10 * 75 / 100 = 30.00.
      double amount = quantity * price * (100.0 - wol.getDiscount()) / 100.0;
      InvoiceLineProduct line = createProductInvoiceLine(invoiceHeader, wol.getProduct(), wol.getSizeDefinition(),
          wol.getFinishingMethod(), null, null, 0, 0, price, wol.getDiscount(), quantity, quantity, 0L, amount,
          wol.getWorkOrder() != null && wol.getWorkOrder().getBusinessUnit() != null ? wol.getWorkOrder().getBusinessUnit().getID() : 0L,
          0, null, null, 0, amount);
      line.setExtend(true);
    }
  }
  /**
   * The sold lines of a wash product line that allows sales (billing method 4): one sales line per
   * price of the sold cost-centre lines that the wash run collected from the client delivery notes.
   */
  public void doGenerateSoldLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew)
      throws ServerArchipelException {
    // Nothing is made without sales line type 5 or without sold cost-centre lines.
    if (!isInvoiceLineTypeDefined(LINE_TYPE_SALES) || iew.getCostCenterInvoiceLinesSoldPerPrice() == null) {
      return;
    }
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    for (Object o : iew.getCostCenterInvoiceLinesSoldPerPrice().entrySet()) {
      Map.Entry e = (Map.Entry) o;
      KeyStructure key = (KeyStructure) e.getKey();
      ArrayList invoiceLines = (ArrayList) e.getValue();
      // The billed quantity is the sum of the invoice lines, not the report result.
      double quantity = 0;
      for (Object l : invoiceLines) {
        quantity += ((obvatia.bl.billing.CostCenterInvoiceLine) l).getQuantity();
      }
      if (quantity == 0) {
        continue;
      }
      ArrayList reportLines = iew.getCostCenterReportLinesSoldPerPrice() == null ? null
          : (ArrayList) iew.getCostCenterReportLinesSoldPerPrice().get(InvoiceLineWashUtilityBean.reportKey(key));
      if (reportLines != null) {
        // Only processed for the report lines; the result is not used. Sold lines get no discount
        // and no price factor.
        ccrp.processCostCenterReport(reportLines, key.getPrice(), 0, decimals + 2);
      }
      // NO_PRICE gives amount 0 without processing the invoice lines.
      double amount = key.getPrice() == NO_PRICE ? 0 : ccil.processCostCenterInvoice(invoiceLines, key.getPrice(), 0, decimals + 2, 1, 1d);
      InvoiceLineProduct line = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
          plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), 0, key.getPrice(), 0,
          quantity, quantity, 0L, amount, iew.getProcessBU_ID(), 0, key.getBudget(), plpc, 0, amount);
      line.setAllCostCenterReportLines(reportLines);
      line.setAllCostCenterInvoiceLines(invoiceLines);
    }
  }
}
