package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Emblem line prices when setting LABELLAYOUTPRICE is the separate variant: Prices per label layout type of separate code and name labels (price types 4 and 6).
 */
@Service
@Scope("prototype")
public class InvoiceLineEmblemSubtypeLinePriceHelperSeparate extends InvoiceLineEmblemSubtypeLinePriceHelper {

  @Override
  protected void computePricesFromDatabase(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader)
      throws ServerArchipelException {
    // The generator and the header are stored before getPOPrice is called, in the same order as
    // the specific variant.
    this.custInvGen = custInvGen;
    this.invoiceHeader = invoiceHeader;
    // Price type 4 fills the code default and type 6 the name default.
    poPriceCodeDefaultLOG = getPOPrice(4);
    poPriceNameDefaultLOG = getPOPrice(6);
  }
}
