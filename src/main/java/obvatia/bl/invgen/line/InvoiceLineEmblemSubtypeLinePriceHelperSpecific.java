package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Emblem line prices when setting LABELLAYOUTPRICE is the specific variant: Prices of the customer's specific label layouts (price types 1 and 2, as the base).
 */
@Service
@Scope("prototype")
public class InvoiceLineEmblemSubtypeLinePriceHelperSpecific extends InvoiceLineEmblemSubtypeLinePriceHelper {

  @Override
  protected void computePricesFromDatabase(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader)
      throws ServerArchipelException {
    // The generator and the header are stored before getPOPrice is called, in the same order as
    // the separate variant.
    this.custInvGen = custInvGen;
    this.invoiceHeader = invoiceHeader;
    // Price type 1 fills the code default and type 2 the name default.
    poPriceCodeDefaultLOG = getPOPrice(1);
    poPriceNameDefaultLOG = getPOPrice(2);
  }
}
