/*
 * Credits a single invoice on a new header of invoice type 6. validateCustomerAndLogInfo keeps the
 * source invoice and rejects it if it is already credited. The later hooks copy business unit,
 * dates, frequency and split-up code from it and link the new header back through the parent ID.
 * One negated line is added per source line, and the result is stored as one invoice without
 * splitting. No customer collection is read and nothing is marked processed afterwards.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Moving a customer between in-arrear and in-advance invoicing: the lines of an invoice of the
 * old way (and of its split-up invoices) are credited on a new invoice, so the next periodical
 * run can invoice the period the new way. The input object is the invoice to credit.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorFromAdvanceInArrear extends AbstractCustomerInvoiceGenerator<InvoiceHeader> {

  /** Invoice type of the credit invoice that corrects the old way of invoicing. */
  public static final int INVOICE_TYPE_CORRECTION = 6;

  /**
   * Set in validateCustomerAndLogInfo and read by createInvoiceHeaderObject, so validation has to
   * run first.
   */
  private InvoiceHeader sourceInvoice;

  @Override
  protected void resetInvoiceEntities() {
    // Clears the customer part of the shared entities before each credited invoice.
    invoiceEntities.resetInvoiceEntitiesForCustomer();
  }

  @Override
  protected boolean validateCustomerAndLogInfo(InvoiceHeader po, Customer customer, java.sql.Date invoiceDate)
      throws ServerArchipelException {
    sourceInvoice = po;
    // A positive credited count marks an invoice that was already credited, so the same invoice is
    // not credited a second time.
    if (po.getCredited() > 0) {
      write_warningLOG("\tInvoice " + po.getInvoiceNumber() + " is credited already");
      return false;
    }
    return true;
  }

  @Override
  protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
      InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
    // The credit covers the same business unit and period as the invoice it corrects.
    parameters.setInvoiceBU(sourceInvoice.getInvoiceBusinessUnit());
    parameters.setStartDate(sourceInvoice.getStartDate());
    parameters.setEndDate(sourceInvoice.getEndDate());
    parameters.setInvoiceType(INVOICE_TYPE_CORRECTION);
    InvoiceHeader ih = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, sourceInvoice.getInvoiceFrequency());
    // The parent ID ties the credit to its source invoice, and the copied split-up code keeps it
    // in the same split group.
    ih.setParentInvoiceHeaderID(sourceInvoice.getID());
    ih.setSplitUpCode(sourceInvoice.getSplitUpCode());
    ih.setStatus(invoiceEntities.getStatusInvoice().get("1"));
    return ih;
  }

  /** One credit line per line of the source invoice, with the same quantity and the amount negated. */
  @Override
  protected void doGenerateInvoiceLines(InvoiceHeader po) throws ServerArchipelException {
    // The lines are loaded into the source invoice before they are read. If none come back, the
    // header stays without lines and saveInvoiceHeaderAndLines returns null.
    pdInvoiceHeader.loadInvoiceLines(po);
    if (po.getInvoiceLines() == null) {
      return;
    }
    for (Object o : po.getInvoiceLines()) {
      InvoiceLine source = (InvoiceLine) o;
      InvoiceLineVarious credit = new InvoiceLineVarious();
      credit.setInvoiceHeader(invoiceHeader);
      credit.setInvoiceLineType(source.getInvoiceLineType());
      credit.setInvoiceLineSubType(source.getInvoiceLineSubType());
      // Numbers come from the shared counter in invoiceEntities, so they do not repeat the
      // source's numbering.
      credit.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
      credit.setCode(source.getCode());
      credit.setDescription(source.getDescription());
      credit.setBilledQty(source.getBilledQty());
      credit.setPrice(source.getPrice());
      // Only the amount is negated. For example, a source line of quantity 3 at price 40 with
      // amount 120 becomes quantity 3 at price 40 with amount -120.
      credit.setAmount(-source.getAmount());
      credit.setTaxGroup(source.getTaxGroup());
      credit.setTurnoverGroup(source.getTurnoverGroup());
      credit.setProcessingBusinessUnit(source.getProcessingBusinessUnit());
      invoiceHeader.getInvoiceLines().add(credit);
    }
  }

  @Override
  protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
  }

  @Override
  protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters)
      throws ServerArchipelException {
    // Without lines nothing is stored and no invoice is returned.
    if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
      return null;
    }
    return Main.getBean(InvoiceHeaderAndLinesCreator.class).createInvoiceNoSplit(this, parameters, invoiceHeader, false);
  }

  @Override
  protected Collection<?> collect(CustomerCollection name) throws ServerArchipelException {
    // All credit lines come from the source invoice, so no customer collection is needed.
    return new ArrayList<>();
  }

  @Override
  protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processed)
      throws ServerArchipelException {
  }
}
