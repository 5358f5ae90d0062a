/*
 * Creates direct invoices from delivery notes that the parameters supply, and requires those
 * parameters to be an InvoiceParametersForDirectInvoiceEUDTO, since every access casts to it.
 * initializeFixedData stores the invoice business unit and makes the customer of the first
 * delivery note the only object to process. It also sizes the progress bar by the number of notes
 * and opens two log files, one for missing prices and one for notes that were not processed.
 * doGenerate loads that customer's billing data and then calls
 * CustomerInvoiceGeneratorDeliveryNoteEU once for all notes, or once per note. endOperations
 * reports the counters and totals gathered along the way.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorDeliveryNoteEU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Direct invoice EU. The invoices are generated from delivery notes.
 */
@Service
@Scope(value = "prototype")
public class InvoiceGeneratorDeliveryNoteEU extends AbstractInvoiceGenerator<PersistentObject> {

	/**
	 * Set from the parameters in initializeFixedData and used by doGenerate for the one-invoice
	 * case and as the default in setParameters.
	 */
	private BusinessUnit invoiceBU;

	@Override
	protected List<?> collect(PersistentObject po, GlobalCollection name,
			InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
		// This method is not used
		return null;
	}

	@Override
	public void doUpdateStatusOfPersistentObject(final PersistentObject obj) throws ServerArchipelException {
		// This method is not used
	}

	@Override
	protected void initializeFixedData(List<PersistentObject> deliveryNotes, InvoiceParametersForGlobalUseDTO param)
			throws ServerArchipelException {
		// Use the invoice business unit given in the parameters
		invoiceBU = ((InvoiceParametersForDirectInvoiceEUDTO) param).getInvoiceBU();
		// The list always holds exactly one customer, so doGenerate handles all notes in a single
		// call.
		inputPersistentObjects = new ArrayList<>();

		// Only the first note's customer is used. An empty list throws IndexOutOfBoundsException,
		// and a first element that is not a PackingNote throws ClassCastException.
		final Customer cust = ((PackingNote) deliveryNotes.get(0)).getCustomer();
		inputPersistentObjects.add(cust);

		this.getProxyPL().setNoOfUnitsBar(deliveryNotes.size());
		initialLogMessages();

	}

	private void initialLogMessages() {
		// Reads from the field, not from the param argument, so the field must already hold the
		// direct-invoice parameters.
		final BusinessUnit bu = ((InvoiceParametersForDirectInvoiceEUDTO) this.invoiceParametersForGlobalUseDTO)
				.getInvoiceBU();
		this.writeProcessLOG(
				this.res.getString("Invoice_Business_Unit") + " " + bu.getCode() + " " + bu.getDescription());

		final String dialogCode = this.invoiceParametersForGlobalUseDTO.getDialogcode();
		final int debugLevel = this.getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();

		// Both loggers share the dialog code, debug level and job ID and differ only in file name.
		// endOperations prints their file names when the matching counter is positive.
		logMissingPrices = initializeInvoiceLogger(invoiceParametersForGlobalUseDTO.getCallbackobject(),
				AbstractInvoiceGenerator.DIRECT_MISSING_PRICE_FILE_NAME, dialogCode, debugLevel,
				invoiceLog.getAbsLogProcessJobID());
		logNotProcessedNotes = initializeInvoiceLogger(invoiceParametersForGlobalUseDTO.getCallbackobject(),
				AbstractInvoiceGenerator.DIRECT_NOT_PROCESSED_FILE_NAME, dialogCode, debugLevel,
				invoiceLog.getAbsLogProcessJobID());

	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	@Override
	public ArrayList doGenerate(PersistentObject po) throws ServerArchipelException {
		final Customer customer = (Customer) po;
		loadCustomerInformation(customer);
		final CustomerInvoiceGeneratorDeliveryNoteEU cig = Main.getBean(CustomerInvoiceGeneratorDeliveryNoteEU.class);
		cig.setParentAbstractInvoiceGenerator(this);
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setFromDeliveryNote(true);
		custParams.setDirect(true);
		custParams.setCheckFreeOfCharge(false);
		@SuppressWarnings("unchecked")
		final ArrayList<PackingNote> deliveryNotes = ((InvoiceParametersForDirectInvoiceEUDTO) this.invoiceParametersForGlobalUseDTO)
				.getDeliveryNotes();
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
		// One invoice for all: the parameter business unit and the full note list go into a single
		// generator call.
		if (((InvoiceParametersForDirectInvoiceEUDTO) this.invoiceParametersForGlobalUseDTO).isOneInvoiceForAll()) {
			custParams.setInvoiceBU(invoiceBU);
			custParams.setDeliveryNotes(deliveryNotes);
			setParameters(customer, invoiceBU, custParams);
			cig.doGenerate(customer, invoiceEntities, custParams);
			this.getProxyPL().incrementBar();
		} else { // Loop through every delivery note
			// The same custParams object is reused, so setParameters runs first on each pass to
			// reset it. The note's own invoice business unit is then set after it, since
			// setParameters would otherwise overwrite it with invoiceBU.
			final Iterator<PackingNote> it = deliveryNotes.iterator();
			while (it.hasNext()) {
				setParameters(customer, invoiceBU, custParams);
				final PackingNote pn = it.next();
				custParams.setInvoiceBU(pn.getInvoiceBU());
				// A one-element list, so each generator call sees only the current note.
				final ArrayList<PackingNote> oneDeliveryNote = new ArrayList<>();
				oneDeliveryNote.add(pn);
				custParams.setDeliveryNotes(oneDeliveryNote);
				cig.doGenerate(customer, invoiceEntities, custParams);
				this.getProxyPL().incrementBar();
			}
		}
		// Runs once after either branch. With 3 notes in the per-note branch, the bar is
		// incremented 4 times.
		this.getProxyPL().incrementBar();
		return null;
	}

	private void loadCustomerInformation(final Customer customer) throws ServerArchipelException {
		this.pdCustomer.loadInfo(customer);
		this.pdCustomer.loadCustomerInfoForInvoice(customer);
		// Payment terms are loaded only when the debtor has billing info; the debtor itself is not
		// checked for null.
		if (customer.getDebtor().getCustomerBillingInfo() != null) {
			this.pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
		}
		customer.setAllCustomerActivities(this.pdCustomerActivities.getAllCustomerActivities(customer.getID()));
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(PersistentObject obj) throws ServerArchipelException {
		// do nothing

	}

	/**
	 * Fills the per-call parameters. Address and both extra names come from the customer when it
	 * has its own invoice address, otherwise from its debtor, and all three follow the same test.
	 * Param1Boolean is true only when the emblems-on-sales-note setting equals 1.
	 */
	private void setParameters(final Customer customer, BusinessUnit invoiceBU,
			InvoiceParametersForCustomerDTO custParams) {
		custParams.setCustomer(customer);
		custParams.setAddress(
				customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress());
		custParams.setExtraName1(
				customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1());
		custParams.setExtraName2(
				customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2());
		custParams.setInvoiceBU(invoiceBU);
		custParams.setParam1Boolean(this.getInvoiceSettingAndModulesReader().getSettingEmblemsOnSalesNote() == 1);
	}

	@Override
	protected void endOperations(List<PersistentObject> inputParams) throws ServerArchipelException {
		// Display summary information
		if (noOfMissingPrices > 0) {
			writeErrorLOG(this.res.getString(" proxyPL_ErrorMessage2") + " " + noOfMissingPrices + " "
					+ this.res.getString("missing_prices_see_") + logMissingPrices.getLogProcessing().getLogFileName()
					+ ">");
		}
		if (noOfNotProcessedNotes > 0) {
			writeErrorLOG(
					this.res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotProcessedNotes + " "
							+ this.res.getString("not_processed_notes")
							+ this.logNotProcessedNotes.getLogProcessing().getLogFileName() + ">");
		}
		writeMessage(this.res.getString("Number_of_invoices") + " " + this.noOfInvoicesGenerated);
		writeMessage(this.res.getString("Total_invoice_amount") + " "
				+ ABSNumberUtils.round(this.generatedAmount, 7));
	}

}
