package obvatia.bl.invgen.line.sales;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Sales lines (invoice line type 5): one product line per delivered sales or credit note line,
 * at its sales price less its discount; credit note lines (returned quantities) are negative.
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
    if (!isInvoiceLineTypeDefined(LINE_TYPE_SALES)) {
      return;
    }
    ArrayList lines = custInvGen.getInitialCollection(CustomerCollection.SALES_CREDIT_NOTELINES);
    if (lines == null || lines.isEmpty()) {
      return;
    }
    custInvGen.write_debugMessage(2, "CREATE SALES LINES ");
    for (Object o : lines) {
      WorkOrderLine wol = (WorkOrderLine) o;
      double quantity = wol.getQuantityFilled() - wol.getQuantityReturned();
      if (quantity == 0) {
        continue;
      }
      double price = wol.getSalesPrice();
      double amount = quantity * price * (100.0 - wol.getDiscount()) / 100.0;
      InvoiceLineProduct line = createProductInvoiceLine(invoiceHeader, wol.getProduct(), wol.getSizeDefinition(),
          wol.getFinishingMethod(), null, null, 0, 0, price, wol.getDiscount(), quantity, quantity, 0L, amount,
          wol.getWorkOrder() != null && wol.getWorkOrder().getBusinessUnit() != null ? wol.getWorkOrder().getBusinessUnit().getID() : 0L,
          0, wol.getBudgetRequired(), null, 0, amount);
      line.setExtend(true);
    }
  }
}
