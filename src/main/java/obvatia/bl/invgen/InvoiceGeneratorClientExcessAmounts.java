/*
 * Creates client excess amount invoices for a set of customers. initializeFixedData asks
 * pdCustomer for a map from each customer to their invoices, sizes the progress bar by the map's
 * entry count, and makes the map's keys the objects to process. It then writes a log header. For a
 * customer, initializeFixedDataPersistentObjectDependent loads that customer's data. doGenerate
 * then passes the customer's invoice list from the same map to a new
 * CustomerInvoiceGeneratorClientExcess. The shared map means initializeFixedData must run before
 * doGenerate.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorClientExcess;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSStringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class InvoiceGeneratorClientExcessAmounts extends AbstractInvoiceGenerator<Customer> {

	protected static final String DASH = "-";

	protected static final char DASH_CH = '-';

	/**
	 * Raw map whose keys are Customer objects and whose values are cast to ArrayList in
	 * doGenerate; filled once in initializeFixedData and only read afterwards.
	 */
	protected HashMap invoicesPerCustomer;

	@Override
	protected List<?> collect(Customer po, GlobalCollection name, InvoiceParametersForGlobalUseDTO param)
			throws ServerArchipelException {
		return null;
	}

	@Override
	protected boolean validateParameters(Customer obj) throws ServerArchipelException {
		return true;
	}

	@Override
	protected void initializeFixedData(List<Customer> inputParams, InvoiceParametersForGlobalUseDTO param)
			throws ServerArchipelException {
		invoicesPerCustomer = this.pdCustomer
				.getInvoicesPerCustomerForClientExcessAmount((ArrayList) inputParams);
		// On a null or empty map the bar units and inputPersistentObjects keep their prior values,
		// but the log header is still written.
		if (invoicesPerCustomer != null && !invoicesPerCustomer.isEmpty()) {
			// Set the progress bar units.
			this.setNoOfUnitsBar(invoicesPerCustomer.values().size());
			// Copies the key set into a new list, so the processing order is the HashMap's
			// iteration order, not the order of inputParams.
			inputPersistentObjects = new ArrayList<>(invoicesPerCustomer.keySet());
		}
		initialLogMessages();
	}

	private void initialLogMessages() {
		this.writeProcessLOG(this.res.getString("logClientExcessAmountInvoices"));
		// Day-month-year with 24-hour time, to stamp the start of the run.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String hlp = sdf.format(ABSCalendar.getInstance().getTime());
		this.writeProcessLOG(this.res.getString("logDateTime") + hlp);
		this.writeProcessLOG(this.res.getString("logUser") + this.session.getSysUserProfile().getName());
		this.writeProcessLOG(ABSStringUtils.RightPad("", 60, ' '));

		// Column header widths are 10 for customer, 12 for invoice date and 8 for amount, with an
		// empty 16-wide column and 5-wide gaps, 61 characters in all.
		this.writeProcessLOG(ABSStringUtils.RightPad(this.res.getString("logCustomer"), 10, ' ') + ABSStringUtils.RightPad("", 5, ' ')
				+ ABSStringUtils.RightPad("", 16, ' ') + ABSStringUtils.RightPad("", 5, ' ')
				+ ABSStringUtils.RightPad(this.res.getString("logInvoiceDate"), 12, ' ') + ABSStringUtils.RightPad("", 5, ' ')
				+ ABSStringUtils.RightPad(this.res.getString("logAmount"), 8, ' '));
		this.writeProcessLOG(ABSStringUtils.RightPad(DASH, 60, DASH_CH));
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(Customer obj) throws ServerArchipelException {
		// the invoice header and its tax lines read the customer's data (country ...)
		pdCustomer.loadInfo(obj);
	}

	@Override
	public void doUpdateStatusOfPersistentObject(Customer obj) throws ServerArchipelException {
		// do nothing
	}

	/**
	 * The annotation asks for a new transaction per call that is committed, so each customer's
	 * invoices are committed on their own.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	@Override
	public ArrayList doGenerate(Customer po) throws ServerArchipelException {
		final CustomerInvoiceGeneratorClientExcess cigCE = Main.getBean(CustomerInvoiceGeneratorClientExcess.class);
		// If po is not a key of the map, get returns null and that null is handed on as the
		// invoice list.
		invoiceEntities.setInvoicesForClientExcessAmounts((ArrayList) invoicesPerCustomer.get(po));
		cigCE.setParentAbstractInvoiceGenerator(this);
		final InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setCustomer(po);
		custParams.setInvoiceType(7);
		cigCE.setGlobalParam(invoiceParametersForGlobalUseDTO);
		cigCE.doGenerate(po, invoiceEntities, custParams);
		// Always returns null; the generated invoices are carried in invoiceEntities.
		return null;
	}

	@Override
	public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO)
			throws ServerArchipelException {
		// Always return true
		return true;
	}

}
