package obvatia.bl.invgen.line.sales;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Sales lines of a consignment (sales note) invoice in the US: the sales and credit note lines of
 * the invoiced work orders, extended (billed now) and taxed with the customer's tax group.
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesFromWO extends InvoiceLineSales {

  @Override
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // Only lines added by this call get the tax group: with 3 lines before and 2 added, indexes 3
    // and 4.
    int before = invoiceHeader.getInvoiceLines() == null ? 0 : invoiceHeader.getInvoiceLines().size();
    doGenerateDirectLinesEU(invoiceHeader);
    if (invoiceHeader.getInvoiceLines() == null) {
      return;
    }
    for (int i = before; i < invoiceHeader.getInvoiceLines().size(); i++) {
      InvoiceLine line = invoiceHeader.getInvoiceLines().get(i);
      // Every sales line gets the customer's tax group for line type 5.
      line.setTaxGroup(invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, invoiceHeader.getCustomer(), LINE_TYPE_SALES, 0L));
    }
  }
}
