/*
 * Creates sales-order invoices for one customer from a list of packing notes. initializeFixedData
 * keeps the notes, makes the first note's customer the only input object and sizes the progress
 * bar. doGenerate loads that customer's billing and debtor data, then gives either all notes to
 * one child generator or one note per call, each through a method marked REQUIRES_NEW. When the
 * Vertex tax module is present, each distinct invoice header on the notes' lines is then sent for
 * tax processing. The global parameters must be an InvoiceParametersForDirectInvoiceEUDTO, because
 * several methods cast to it.
 */
package obvatia.bl.invgen;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.VertexCalculateTaxService;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorSalesOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

// $codepro.audit.disable unnecessarilyQualifiedMethodInvocation,tooManyMethods,booleanMethodIsNamedVerb
@Service
@Scope("prototype") // IMPORTANT must be prototype member class!!!
public class InvoiceGeneratorSalesOrderFromDelNote extends AbstractInvoiceGenerator<PersistentObject> {

	/**
	 * The notes to invoice, copied from the input list in initializeFixedData and read by
	 * doGenerate.
	 */
	ArrayList<PackingNote> deliveryNotes;
	// $codepro.audit.disable variableShouldBeFinal
	IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	IPDCustomerBillingComment pdCustomerBillingComment;
	/**
	 * Business unit from the parameters, used for the combined invoice and in the log lines.
	 */
	private BusinessUnit invoiceBU;

	@Override
	protected List<?> collect(final PersistentObject po, final GlobalCollection name, final InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
		return null;

	}

	@Override
	public void doUpdateStatusOfPersistentObject(final PersistentObject obj) throws ServerArchipelException {
	}

	@Override
	protected void initializeFixedData(final List<PersistentObject> deliveryNotes, final InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		invoiceBU = ((InvoiceParametersForDirectInvoiceEUDTO) param).getInvoiceBU();
		inputPersistentObjects = new ArrayList<>();
		// The customer is taken from the first note only, so an empty list throws here, and
		// doGenerate passes every note with this one customer.
		final Customer cust = ((PackingNote) deliveryNotes.get(0)).getCustomer();
		inputPersistentObjects.add(cust);
		final Iterator<PersistentObject> it = deliveryNotes.iterator();
		// The parameter shadows this field, and each element is cast while copying, so an element
		// that is not a PackingNote throws ClassCastException.
		this.deliveryNotes = new ArrayList<>();
		while (it.hasNext()) {
			final PackingNote dn = (PackingNote) it.next();
			this.deliveryNotes.add(dn);
		}
		final boolean oneInvoiceForAll = ((InvoiceParametersForDirectInvoiceEUDTO) param).isOneInvoiceForAll();
		// One unit is used for a combined invoice, otherwise one per note; e.g. four notes give 1
		// or 4 units.
		getProxyPL().setNoOfUnitsBar(oneInvoiceForAll ? 1 : deliveryNotes.size());
		initialLogMessages();
	}

	private void initialLogMessages() {
		final BusinessUnit bu = ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceBU();
		writeProcessLOG(res.getString("Invoice_Business_Unit") + " " + bu.getCode() + " " + bu.getDescription());

		final String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
		final int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
		// Both loggers are created with no callback object and share the dialog code, debug level
		// and process job ID.
		logMissingPrices = initializeInvoiceLogger(null, InvoiceService.DIRECT_MISSING_PRICE_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		logNotProcessedNotes = initializeInvoiceLogger(null, InvoiceService.DIRECT_NOT_PROCESSED_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
	}

	@Override
	protected void lockSequences() throws ServerArchipelException {
		PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_INVOICE");

	}

	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(final PersistentObject cu) throws ServerArchipelException {
		final Customer customer = (Customer) cu;
		loadCustomerAndBillingInfo(customer);

		final boolean forAllSales = ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).isForSalesOrder();
		final boolean oneInvoiceForAll = ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).isOneInvoiceForAll();

		// A single combined invoice is made only when both flags are set; if either is off, each
		// note is invoiced separately.
		if (forAllSales && oneInvoiceForAll) {
			self(this).invoiceForAllNotes(customer, deliveryNotes, res, invoiceBU, invoiceParametersForGlobalUseDTO);
		} else {
			final Iterator<PackingNote> it = deliveryNotes.iterator();
			while (it.hasNext()) {
				// invoiceForEachNote takes the next note from the shared iterator itself, so each
				// call advances it by exactly one; e.g. three notes give three calls.
				self(this).invoiceForEachNote(customer, it, res, invoiceBU, invoiceParametersForGlobalUseDTO);
			}
		}
		if (AppServer.getInstance().hasModule(ABSModules.VERTEXTAX)) {
			// Headers are gathered from the lines of every note, nulls are dropped and duplicates
			// removed, so a header shared by lines of two notes is processed once.
			final List<InvoiceHeader> invoiceHeaderList =
					deliveryNotes.stream().
							map(s -> createListFromDeliveryNote(s)).
							collect(Collectors.toList()).stream().
							flatMap(Collection::stream).
							distinct().
							collect(Collectors.toList());
			for (final InvoiceHeader invoiceHeader : invoiceHeaderList) {
				Main.getBean(VertexCalculateTaxService.class).processingForNewInvoiceOnANewTransaction(invoiceHeader);
			}
		}


		// The caller always gets an empty list, not the invoices made here.
		return new ArrayList<>();
	}

	/**
	 * Lines not linked to an invoice header are skipped.
	 */
	private List<InvoiceHeader> createListFromDeliveryNote(final PackingNote dn) {
		return dn.getAllPackingNoteLines().stream().
				filter(t -> t.getInvoiceHeader() != null).
				map(t -> t.getInvoiceHeader()).
				collect(Collectors.toList());
	}

	/**
	 * Builds an invoice for one note with a new child generator and fresh InvoiceEntities, then
	 * advances the progress bar by one.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void invoiceForEachNote(final Customer customer, final Iterator<PackingNote> it, final ABSResourceBundle res, final BusinessUnit invoiceBU, final InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
		final CustomerInvoiceGeneratorSalesOrder cig = Main.getBean(CustomerInvoiceGeneratorSalesOrder.class);
		cig.setParentAbstractInvoiceGenerator(this);
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
		final InvoiceParametersForCustomerDTO custParams = setParameters(customer);

		cig.write_processLOG(res.getString("Invoice_Business_Unit") + " " + invoiceBU.getCode() + " " + invoiceBU.getDescription());

		final PackingNote pn = it.next();
		// The child gets the note's own invoice business unit, while the log line above shows the
		// unit from the parameters.
		custParams.setInvoiceBU(pn.getInvoiceBU());
		final ArrayList<PackingNote> oneDeliveryNote = new ArrayList<>();
		oneDeliveryNote.add(pn);
		custParams.setDeliveryNotes(oneDeliveryNote);
		// $codepro.audit.disable avoidNestedMethodCalls
		cig.doGenerate(customer, new InvoiceEntities(), custParams);
		getProxyPL().incrementBar();
	}

	/**
	 * Works like invoiceForEachNote but gives the whole list to one child generator, using the
	 * business unit from the parameters.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void invoiceForAllNotes(final Customer customer, final List<PackingNote> deliveryNotes, final ABSResourceBundle res, final BusinessUnit invoiceBU, final InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
		final CustomerInvoiceGeneratorSalesOrder cig = Main.getBean(CustomerInvoiceGeneratorSalesOrder.class);
		cig.setParentAbstractInvoiceGenerator(this);
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
		final InvoiceParametersForCustomerDTO custParams = setParameters(customer);

		cig.write_processLOG(res.getString("Invoice_Business_Unit") + " " + invoiceBU.getCode() + " " + invoiceBU.getDescription());

		custParams.setInvoiceBU(invoiceBU);
		// The cast holds for the ArrayList field passed in by doGenerate; a different List
		// implementation would throw here.
		custParams.setDeliveryNotes((ArrayList<PackingNote>) deliveryNotes);
		// $codepro.audit.disable avoidNestedMethodCalls
		cig.doGenerate(customer, new InvoiceEntities(), custParams);
		getProxyPL().incrementBar();
	}

	private InvoiceParametersForCustomerDTO setParameters(final Customer customer) {
		final InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();

		custParams.setCustomer(customer);
		Address invoiceAddress = customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress();

		// Customer type 1 always uses the debtor's invoice address; other types use the customer's
		// own invoice address when set, otherwise the debtor's.
		if (customer.getCustomerType() == 1) {
			invoiceAddress = customer.getDebtor().getInvoiceAddress();
			custParams.setAddress(invoiceAddress);
		} else
			custParams.setAddress(customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress());
		// The extra names depend only on whether the customer has its own invoice address; e.g. a
		// type 1 customer with its own address gets the debtor's address but its own extra names.
		custParams.setExtraName1(customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1());
		custParams.setExtraName2(customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2());
		return custParams;

	}

	/**
	 * Implementation of the abstract method;
	 * InvoiceGeneratorSalesOrderFromDelNote is not related to the PersistentObject
	 * parameter.
	 */
	@Override
	protected void initializeFixedDataPersistentObjectDependent(final PersistentObject obj) throws ServerArchipelException {

	}

	/**
	 * Loads the customer, currency, delivery days and payment terms, then switches the debtor when
	 * the parameters or stored data name a different one.
	 */
	private void loadCustomerAndBillingInfo(final Customer cu) throws ServerArchipelException {
		pdCustomer.loadInfo(cu);
		pdCustomer.loadCustomerInfoForInvoice(cu);
		pdCurrency.load(cu.getCurrency());
		cu.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(cu.getID(), 2));// $codepro.audit.disable constantLiteralAssignment
		cu.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(cu.getID(), 1));// $codepro.audit.disable constantLiteralAssignment
		if (cu.getDebtor().getCustomerBillingInfo() != null)
			pdPaymentTerms.loadInfo(cu.getDebtor().getCustomerBillingInfo().getPaymentTerms());

		// A parameter value below 1 means no debtor was given, so the debtor stored for the
		// customer is used.
		long debtorID = ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getDebtorID();
		if (debtorID < 1)
			try { // fall back to the debtor stored for the customer
				debtorID = HelperService.getIDByCode("CUSTOMER", "DEBTOR_ID", "CUSTOMER_ID", Long.valueOf(cu.getID()));
			} catch (final ServerArchipelException e) {
				// -999 marks a failed lookup, which leaves the debtor unchanged.
				debtorID = -999;
			}
		// E.g. a resolved ID 42 while the current debtor is 40: customer 42 and its payment terms
		// are loaded, and its debtor replaces the customer's.
		if (debtorID != -999 && cu.getDebtor().getID() != debtorID) {
			final Customer debtor = new Customer(debtorID);
			pdCustomer.loadCustomerInfoForInvoice(debtor);
			if (debtor.getDebtor().getCustomerBillingInfo() != null)
				pdPaymentTerms.loadInfo(debtor.getDebtor().getCustomerBillingInfo().getPaymentTerms());
			cu.setDebtor(debtor.getDebtor());
		}
	}
}
