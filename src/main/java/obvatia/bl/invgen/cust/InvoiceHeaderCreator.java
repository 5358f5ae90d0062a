package obvatia.bl.invgen.cust;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Makes the invoice header object of a customer for an invoice run (not yet stored): customer and
 * debtor, currency, invoicing business unit, invoice date and period, frequency and type.
 */
@Service
@Scope("prototype")
public class InvoiceHeaderCreator implements MethodObject {

  /** Document type of an invoice (statements are 2). */
  public static final int DOCUMENT_TYPE_INVOICE = 1;

  /** Invoice date to use instead of the run's (e.g. sales notes invoiced on the note date). */
  private Date invoiceDate;

  public void setInvoiceDate(Date invoiceDate) {
    this.invoiceDate = invoiceDate;
  }

  public InvoiceHeader createInvoiceHeaderObject(AbstractCustomerInvoiceGenerator<?> cig, Customer customer,
      InvoiceParametersForCustomerDTO parameters, InvoiceFrequency invoiceFrequency) {
    InvoiceHeader ih = new InvoiceHeader();
    ih.setCustomer(customer);
    // The customer is both the invoiced customer and the bill-to customer.
    ih.setBillToCustomer(customer);
    ih.setDebtor(customer.getDebtor());
    ih.setCurrency(customer.getCurrency());
    // A frequency passed in overrides the customer's own.
    ih.setInvoiceFrequency(invoiceFrequency != null ? invoiceFrequency : customer.getInvoiceFrequency());
    ih.setDocumentType(DOCUMENT_TYPE_INVOICE);
    ih.setInvoiceType(parameters.getInvoiceType());
    // The run's invoicing business unit wins over the customer's default business unit.
    ih.setInvoiceBusinessUnit(parameters.getInvoiceBU() != null ? parameters.getInvoiceBU() : customer.getDefaultBU());
    // Date order: one set on this creator, then the run's global invoice date, then today.
    Date date = invoiceDate != null ? invoiceDate
        : cig.getGlobalParam() != null && cig.getGlobalParam().getInvoiceDate() != null ? cig.getGlobalParam().getInvoiceDate()
        : new Date(System.currentTimeMillis());
    ih.setInvoiceDate(date);
    // A missing start or end date falls back to the invoice date.
    ih.setStartDate(parameters.getStartDate() != null ? parameters.getStartDate() : date);
    ih.setEndDate(parameters.getEndDate() != null ? parameters.getEndDate() : date);
    ih.setRouteControl(parameters.getRouteControl());
    ih.setStop(parameters.getStop());
    // An empty list, so line generators can add lines without a null check.
    ih.setInvoiceLines(new ArrayList<>());
    return ih;
  }
}
