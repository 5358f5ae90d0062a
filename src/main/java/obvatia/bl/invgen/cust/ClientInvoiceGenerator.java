package obvatia.bl.invgen.cust;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientResident;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice of one client (resident) of a residential customer. The client's parameters (delivery
 * notes, price lists, dates) come from the top-level generator; the invoice itself is made by the
 * customer generator set with {@link #setCustomerInvoiceGenerator}, whose line generators read the
 * client data back from here: the client's category and its queued residential labels not yet
 * invoiced (printed up to the invoice date), which are read here. Client lines get temporary numbers
 * (1, 2, ...) before they are stored.
 */
@Service
@Scope("prototype")
public class ClientInvoiceGenerator implements MethodObject {

  private CustomerInvoiceGeneratorDirectForBatches customerInvoiceGenerator;
  private InvoiceParametersForClientDTO invoiceParametersForClientDTO;
  private long crtTemporarDummyID;
  private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;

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
    // The counter restarts for each client, so the first incrementCrtTemporarDummyID call of this
    // client returns 1, then 2, 3 and so on.
    this.crtTemporarDummyID = 0;
    // This has to run before doGenerate, because the line generators read the client's category
    // and labels from clientParams.
    readClientData(client, clientParams);
    invoiceEntities.setClient(client);
    // The customer generator reads the client parameters through this object, so the link is set
    // before the period and type are copied and before doGenerate.
    customerInvoiceGenerator.setClientInvoiceGenerator(this);
    InvoiceParametersForCustomerDTO custParams = customerInvoiceGenerator.getParam();
    // The customer-level parameters take the client's invoice type, business unit and period, so
    // the header covers the client's dates.
    custParams.setInvoiceType(clientParams.getInvoiceType());
    custParams.setInvoiceBU(clientParams.getInvoiceBU());
    custParams.setStartDate(clientParams.getStartDate());
    custParams.setEndDate(clientParams.getEndDate());
    return customerInvoiceGenerator.doGenerate(client, invoiceEntities, custParams);
  }

  /** The client's category and its residential labels still to be invoiced, into the client parameters. */
  private void readClientData(Client client, InvoiceParametersForClientDTO clientParams) throws ServerArchipelException {
    ClientResident resident = client instanceof ClientResident ? (ClientResident) client : null;
    // The category is -1 when the client is not a ClientResident or has no category.
    clientParams.setClientCategoryID(resident != null && resident.getClientCategory() != null ? resident.getClientCategory().getID() : -1);
    SelectionCriteria sc = new SelectionCriteria();
    sc.addEqualCondition("CLIENT_ID", client.getID());
    // Only labels not yet on an invoice line are read. Without an invoice date there is no upper
    // limit on the creation date.
    sc.addCondition("INVOICELINE_ID", SelectionCriteria.IS_NULL, null, SelectionCriteria.AND);
    if (clientParams.getInvoiceDate() != null) {
      sc.addCondition("CREATIONDATE", SelectionCriteria.LESS_OR_EQUAL, clientParams.getInvoiceDate(), SelectionCriteria.AND);
    }
    clientParams.setPrintResidentialLabelLines(pdPrintQueueResidentialItem.getCollection(sc));
  }
}
