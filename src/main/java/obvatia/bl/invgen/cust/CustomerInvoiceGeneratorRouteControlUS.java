package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Route-control invoice of a route stop in the US (direct US invoicing): the lines are made as for
 * the EU route-control invoice; the invoice is stored as one US invoice with its state tax lines
 * (no split-up).
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorRouteControlUS extends CustomerInvoiceGeneratorRouteControlEU {

  @Override
  protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters)
      throws ServerArchipelException {
    if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
      return invoiceHeader;
    }
    return Main.getBean(InvoiceHeaderAndLinesCreator.class).createInvoiceUS(invoiceHeader, invoiceEntities);
  }
}
