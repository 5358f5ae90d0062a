/*
 * Makes one client invoice per call, driven by ClientInvoiceGenerator.processClient, which hands
 * itself over through setClientInvoiceGenerator and then calls doGenerate. Every hook reads the
 * current client's parameters through that generator, so it must be set before generation starts.
 * If it is missing, validateCustomerAndLogInfo returns false. The header gets the first cost
 * center of the customer, and the lines come from the residential rent and label generators. A
 * header split into several invoices is reported by its first invoice only.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineResidentialLabels;
import obvatia.bl.invgen.line.InvoiceLineResidentialRent;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Direct invoice of one client of a residential customer for the client delivery notes (batches)
 * of the invoice date: a client invoice (document type 3) with the residential rent and residential
 * label lines. Driven per client by a {@link ClientInvoiceGenerator}; when no invoice comes out, the
 * batches of the client's delivery notes are reported back as not invoiced. A stored invoice marks
 * the client's delivery notes invoiced and its labels with their invoice lines.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorDirectForBatches extends AbstractCustomerInvoiceGenerator<Client> {

  /** Document type of a client invoice. */
  public static final int DOCUMENT_TYPE_CLIENT_INVOICE = 3;

  /**
   * Replaced for each client by processClient. It supplies the client parameters to every hook and
   * is passed on to both line generators.
   */
  private ClientInvoiceGenerator clientInvoiceGenerator;
  private IPDClientDeliveryNote pdClientDeliveryNote;
  private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;

  public void setClientInvoiceGenerator(ClientInvoiceGenerator clientInvoiceGenerator) {
    this.clientInvoiceGenerator = clientInvoiceGenerator;
  }

  /**
   * Read anew on each call, so the hooks always see the parameters of the client whose
   * processClient call is running.
   */
  private InvoiceParametersForClientDTO clientParams() {
    return clientInvoiceGenerator.getInvoiceParametersForClientDTO();
  }

  @Override
  protected void resetInvoiceEntities() {
  }

  @Override
  protected boolean validateCustomerAndLogInfo(Client client, Customer customer, Date invoiceDate) throws ServerArchipelException {
    // A missing client generator stops the invoice here instead of failing later when
    // clientParams() is used.
    if (customer == null || client == null || clientInvoiceGenerator == null) {
      return false;
    }
    // Null or empty delivery notes mean the client has nothing to invoice, so no header is made.
    ArrayList notes = clientParams().getClientDeliveryNotesPerClient();
    if (notes == null || notes.isEmpty()) {
      write_debugMessage(2, "Client " + client.getClientNumber() + ": no client delivery notes to invoice");
      return false;
    }
    return true;
  }

  @Override
  protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
      InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
    // The top-level generator sets frequency 0 (a one-day direct invoice); else the direct frequency.
    if (invoiceEntities.getInvoiceFrequency() == null) {
      // The fallback is written into invoiceEntities, so later steps that use the same entities
      // read the same frequency.
      invoiceEntities.setInvoiceFrequency(invoiceEntities.getDirectInvoiceFrequency());
    }
    InvoiceHeader ih = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, invoiceEntities.getInvoiceFrequency());
    ih.setDocumentType(DOCUMENT_TYPE_CLIENT_INVOICE);
    // The client was put into invoiceEntities by processClient just before doGenerate.
    ih.setInvoiceHeaderClient(invoiceEntities.getClient());
    ih.setStatus(getInvoiceEntities().getStatusInvoice().get("2"));
    // The first cost center found becomes the default of both the header and the parameters. With
    // none found, both stay unset.
    ArrayList<CostCenter> costCenters = getInitialCollection(CustomerCollection.COSTCENTERS);
    if (costCenters != null && !costCenters.isEmpty()) {
      ih.setCostCenter(costCenters.get(0));
      parameters.setDefaultCostCenter(costCenters.get(0));
    }
    return ih;
  }

  @Override
  protected void doGenerateInvoiceLines(Client client) throws ServerArchipelException {
    // Rent lines come first, then label lines. Both generators read the client data through
    // clientInvoiceGenerator.
    Main.getBean(InvoiceLineResidentialRent.class).doGeneratePeriodicalLines(clientInvoiceGenerator, invoiceHeader);
    Main.getBean(InvoiceLineResidentialLabels.class).doGenerateDirectLines(this, clientInvoiceGenerator, invoiceHeader);
  }

  @Override
  protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
  }

  @Override
  @SuppressWarnings("unchecked")
  protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters)
      throws ServerArchipelException {
    getParam().setDirect(true);
    // The split can yield several invoices. Only the first is returned, but the client's notes are
    // recorded once for all of them.
    ArrayList<InvoiceHeader> generated = Main.getBean(InvoiceHeaderAndLinesCreator.class)
        .createAndSplitInvoice(this, getParam(), invoiceHeader, true);
    if (!generated.isEmpty()) {
      invoiceEntities.getProcessedInvoiceEntities().getProcessedCDN().addAll(clientParams().getClientDeliveryNotesPerClient());
      write_processLOG("\t\tCreate invoice " + invoiceHeader.getInvoiceNumber());
      return generated.get(0);
    }
    // Nothing to invoice for the client: its batches stay uninvoiced.
    ArrayList notInvoiced = clientParams().getBatchesNotInvoiced();
    // Created lazily and stored back into the client parameters, so the caller can read the
    // uninvoiced batches after the call.
    if (notInvoiced == null) {
      notInvoiced = new ArrayList();
      clientParams().setBatchesNotInvoiced(notInvoiced);
    }
    for (Object o : clientParams().getClientDeliveryNotesPerClient()) {
      ClientDeliveryNote cdn = (ClientDeliveryNote) o;
      // Each batch is listed once and notes without a batch are skipped. For example, notes A and
      // B of batch 7 add 7 a single time.
      if (cdn.getBatch() != null && !notInvoiced.contains(cdn.getBatch())) {
        notInvoiced.add(cdn.getBatch());
      }
    }
    return null;
  }

  @Override
  protected Collection<?> collect(CustomerCollection name) throws ServerArchipelException {
    switch (name) {
      case COSTCENTERS:
        return pdCostCenter.getInfoCollection(getParam().getCustomer().getID());
      case PLPC:
        // A null PLPC list becomes an empty list, so the line generators can iterate it without a
        // null check.
        return clientParams().getPlpcLines() != null ? clientParams().getPlpcLines() : new ArrayList<>();
      default:
        // A client invoice is made from the client delivery notes only.
        write_debugMessage(4, "Collection " + name + " is not read by client invoices");
        return new ArrayList<>();
    }
  }

  @Override
  protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processed)
      throws ServerArchipelException {
    pdClientDeliveryNote.setNotesToInvoiced(clientParams().getClientDeliveryNotesPerClient());
    for (Object o : clientParams().getPrintResidentialLabelLines()) {
      PrintQueueResidentialItem label = (PrintQueueResidentialItem) o;
      // Only labels whose invoice line got a stored ID above 0 are written. The others keep a null
      // invoice line, so the INVOICELINE_ID IS NULL query of ClientInvoiceGenerator selects them
      // again in a later run.
      if (label.getInvoiceLine() != null && label.getInvoiceLine().getID() > 0) {
        pdPrintQueueResidentialItem.store(label);
      }
    }
  }
}
