/*
 * Invoices the amounts that went over a customer's cap. createInvoiceHeaderObject fills the
 * inherited invoiceHeader field, and doGenerateInvoiceLines and saveInvoiceHeaderAndLines then
 * read that same header, so it must be created first. Line generation adds capped-excess lines and
 * then tax lines. Saving creates the invoice only when lines exist; otherwise it writes one
 * fixed-width row to the process log. Afterwards the adjustments of each line are written back
 * through pdInvoiceLine.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineCappedExcessAmounts;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * facturarea costurilor care ar fi depasit plafonul
 *
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorClientExcess extends AbstractCustomerInvoiceGenerator<Customer>{
	IPDInvoiceLine pdInvoiceLine;

	/**
	 * Nothing to reset, because this generator keeps no per-customer entities of its own.
	 */
	@Override
	protected void resetInvoiceEntities() {}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);		
		if(invoiceHeader.getInvoiceLines()!=null && !invoiceHeader.getInvoiceLines().isEmpty()) {
			// The flag is set on the shared entities before the creator runs, so it is already set
			// when the creator reads it.
			invoiceEntities.setFromInAdvToInArrear(true);
			return ihc.createInvoiceNoSplit(this, parameters, invoiceHeader, false);
		}else{
			// nf0 prints the customer number as a whole number with no grouping separators, so
			// 12345 stays "12345" instead of "12,345"; nf1 keeps the default locale format for the
			// amount.
			NumberFormat nf0 = NumberFormat.getInstance();
			NumberFormat nf1 = NumberFormat.getInstance();
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
			nf0.setMinimumFractionDigits(0);
			nf0.setMaximumFractionDigits(0);
			nf0.setParseIntegerOnly(true);  
			nf0.setGroupingUsed(false);
			
			// Row layout: number padded to 10, 5 blanks, name padded to 16, 5 blanks, dd-MM-yyyy
			// date, 5 blanks, pre-billed amount padded to 8.
			write_processLOG(ABSStringUtils.RightPad(nf0.format(invoiceHeader.getCustomer().getNumber()), 10, ' ')
					+ABSStringUtils.RightPad("", 5, ' ')
					+ABSStringUtils.RightPad(invoiceHeader.getCustomer().getName(), 16, ' ', true)
					+ABSStringUtils.RightPad("", 5, ' ')
					+sdf2.format(invoiceHeader.getInvoiceDate())
					+ABSStringUtils.RightPad("", 5, ' ')
				    +ABSStringUtils.RightPad(nf1.format(invoiceHeader.getPreBilledAmount()), 8, ' ')
				    );	
		}
		
		// Reached only when there were no lines, so the returned header was never passed to the
		// creator.
		return invoiceHeader;
	}

	@Override
	protected void doGenerateInvoiceLines(Customer po) throws ServerArchipelException {		
		InvoiceLineCappedExcessAmounts lCappedExcessAmounts = Main.getBean(InvoiceLineCappedExcessAmounts.class);
		lCappedExcessAmounts.doGenerateDirectLines(invoiceHeader);
		
		InvoiceLineTaxes ltaxes = Main.getBean(InvoiceLineTaxes.class);
		// Taxes run second, once the excess lines are already on the header.
		ltaxes.doGenerateDirectLines(invoiceHeader);
	}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		// Unlike the delivery-note generator, the frequency is a fixed object with ID 200 rather
		// than the direct invoice frequency.
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, new InvoiceFrequency(200L));		
		invoiceHeader.setContainResidentialService(1);
		invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("1"));
		return invoiceHeader;
	}

	@Override
	protected boolean validateCustomerAndLogInfo(Customer po, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// Every customer is accepted, with no checks and nothing logged.
		return true;
	}

	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		// No collection is loaded for any name; each request gets null.
		return null;
	}

	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
		// Lines whose adjustment list is null or empty are skipped; the others are written keyed
		// by the line ID.
		Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();
		while(itInvLines.hasNext()) {
			InvoiceLine invLine= (InvoiceLine)itInvLines.next();
			List invoiceLinesExcessAmount = invLine.getAllAdjustments();
			if(invoiceLinesExcessAmount!=null && !invoiceLinesExcessAmount.isEmpty())
				pdInvoiceLine.updateInvoiceLineExcessAmount(invoiceLinesExcessAmount, invLine.getID());
		}
	}
}
