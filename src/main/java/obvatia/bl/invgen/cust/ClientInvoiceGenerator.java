package obvatia.bl.invgen.cust;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.pwb.Client;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice of one client (resident) of a residential customer. The client's parameters (delivery
 * notes, price lists, dates) come from the top-level generator; the invoice itself is made by the
 * customer generator set with {@link #setCustomerInvoiceGenerator}, whose line generators read the
 * client data back from here. Client lines get temporary numbers (1, 2, ...) before they are stored.
 */
@Service
@Scope("prototype")
public class ClientInvoiceGenerator implements MethodObject {

  private CustomerInvoiceGeneratorDirectForBatches customerInvoiceGenerator;
  private InvoiceParametersForClientDTO invoiceParametersForClientDTO;
  private long crtTemporarDummyID;

  public void setCustomerInvoiceGenerator(CustomerInvoiceGeneratorDirectForBatches customerInvoiceGenerator) {
    this.customerInvoiceGenerator = customerInvoiceGenerator;
  }

  public InvoiceParametersForClientDTO getInvoiceParametersForClientDTO() {
    return invoiceParametersForClientDTO;
  }

  /** The next temporary line number of this client invoice. */
  public long incrementCrtTemporarDummyID() {
    return ++crtTemporarDummyID;
  }

  /**
   * Makes and stores the invoice of the client; returns it, or null when the client had nothing
   * to invoice.
   */
  public InvoiceHeader processClient(Client client, InvoiceEntities invoiceEntities, InvoiceParametersForClientDTO clientParams)
      throws ServerArchipelException {
    this.invoiceParametersForClientDTO = clientParams;
    this.crtTemporarDummyID = 0;
    invoiceEntities.setClient(client);
    customerInvoiceGenerator.setClientInvoiceGenerator(this);
    InvoiceParametersForCustomerDTO custParams = customerInvoiceGenerator.getParam();
    custParams.setInvoiceType(clientParams.getInvoiceType());
    custParams.setInvoiceBU(clientParams.getInvoiceBU());
    custParams.setStartDate(clientParams.getStartDate());
    custParams.setEndDate(clientParams.getEndDate());
    return customerInvoiceGenerator.doGenerate(client, invoiceEntities, custParams);
  }
}
