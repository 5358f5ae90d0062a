/*
 * Generates US sales-note invoices one customer at a time. initializeFixedData sizes the progress
 * bar and opens the log files. doGenerate loads the customer's billing, tax and special-charge
 * data, then gives each business unit's work orders to its own
 * CustomerInvoiceGeneratorSalesNoteUS, which shares this generator's invoice entities and global
 * parameters. The work orders come from the inherited workOrdersPerCustomer map, keyed by customer
 * and then by business unit.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorSalesNoteUS;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

// $codepro.audit.disable unnecessarilyQualifiedMethodInvocation,tooManyMethods
@Service
@Scope("prototype")
public class InvoiceGeneratorSalesNoteUS extends InvoiceGeneratorSalesNote {

	protected IPDWorkOrder pdWorkOrder;
	IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	IPDCustomerBillingComment pdCustomerBillingComment;
	IPDStates pdStates;
	IPDCityCounty pdCityCounty;

	@Override
	protected void initializeFixedData(final List<PersistentObject> inputParams, final InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		super.initializeFixedData(inputParams, param);
		// The progress bar gets one unit per input object, and doGenerate advances it once per
		// customer; e.g. three customers give three units.
		setNoOfUnitsBar(inputParams.size());
		final int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
		final String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
		// These loggers share the dialog code, debug level and process job ID and differ only in
		// their file name constant, so each kind of message goes to its own file.
		logMissingPrices = initializeInvoiceLogger(param.getCallbackobject(), InvoiceService.DIRECT_MISSING_PRICE_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		logNotProcessedNotes = initializeInvoiceLogger(param.getCallbackobject(), InvoiceService.DIRECT_NOT_PROCESSED_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		logFinalization = initializeInvoiceLogger(param.getCallbackobject(), InvoiceService.PROCESSING_FILE_NAME_FINALIZATION, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		logSystemSettingsAndModules(false);
		// The not-closed-batches logger is created only when the PWB basis module is on.
		if (getInvoiceSettingAndModulesReader().isModulePWBBasis())//logger for pwb basis -->
			logNotClosedBatches = initializeInvoiceLogger(param.getCallbackobject(), InvoiceService.DIRECT_NOT_CLOSED_BATCHES_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());

		setNoOfUnitsBar(inputParams.size());
	}

	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(final PersistentObject cu) throws ServerArchipelException {
		// Both locks are taken inside the try, so the finally releases the SEQ_CONSIGNMENT
		// sequence and the session whether generation succeeds or throws.
		try {
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_CONSIGNMENT");
			session.lock();
			final Customer customer = (Customer) cu;
			loadCustomerAndBillingInfo(customer);
			// The customer needs an entry in workOrdersPerCustomer, because a null result would
			// make the keySet call below throw.
			final HashMap<BusinessUnit, ArrayList<WorkOrder>> workOrdersPerCustomerAndBU = workOrdersPerCustomer.get(cu);
			// There is one sub-unit per business unit; e.g. work orders in two units give two
			// sub-units, one increment per loop pass.
			getProxyPL().setNoOfSubunitsBar(workOrdersPerCustomerAndBU.keySet().size());
			final Iterator<BusinessUnit> itCustomerAndBU = workOrdersPerCustomerAndBU.keySet().iterator();
			while (itCustomerAndBU.hasNext()) {
				final BusinessUnit invoiceBU = itCustomerAndBU.next();
				// This local list shadows the inherited field and holds only this unit's work
				// orders.
				final ArrayList<WorkOrder> workOrdersPerCustomer = workOrdersPerCustomerAndBU.get(invoiceBU);

				final CustomerInvoiceGeneratorSalesNoteUS cig = Main.getBean(CustomerInvoiceGeneratorSalesNoteUS.class);
				cig.setParentAbstractInvoiceGenerator(this);
				final InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
				setParameters(customer, invoiceBU, workOrdersPerCustomer, custParams);
				cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
				// The weekly check only writes a debug message when it finds an invoice, and the
				// child generator runs either way.
				validateParameters(customer, invoiceBU);
				cig.doGenerate(customer, invoiceEntities, custParams);
				getProxyPL().incrementSubUnitsBar();
			}
			getProxyPL().incrementBar();
		} finally {
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_CONSIGNMENT");
			session.unlock();
		}
		return invoicesGenerated;
	}


	@Override
	protected void initializeFixedDataPersistentObjectDependent(final PersistentObject obj) throws ServerArchipelException {
		// $codepro.audit.disable constantLiteralAssignment
		if (invoiceEntities.getInvoiceLineTypes() == null)
			throw new ServerArchipelException("InvoiceLineTypes not defined!");
		// Setup stops unless the line-type map exists and has an entry for key 5, which the
		// message calls the sales line type.
		if (invoiceEntities.getInvoiceLineTypes().get((short) 5) == null)
			throw new ServerArchipelException("Sales invoice line type not defined per plant!");
	}

	@Override
	protected List<?> collect(final PersistentObject po, final GlobalCollection name, final InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
		return null;
	}

	@Override
	public void doUpdateStatusOfPersistentObject(final PersistentObject obj) throws ServerArchipelException {
	}

	@Override
	protected void loadCustomerAndBillingInfo(final Customer customer) throws ServerArchipelException {
		// The parent's loading runs first, and the US-specific data is then added to the same
		// customer object.
		super.loadCustomerAndBillingInfo(customer);
		if (customer.getDebtor().getCustomerBillingInfo() != null)
			pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());

		customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
		// The two lookups differ only in their second argument, and the level-6 debug lines show
		// which setter each one fills.
		customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 2));// $codepro.audit.disable constantLiteralAssignment
		customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 1));
		writeDebugMessage(6, "Customer GARMENT DELIVERY DAYS=" + customer.getGarmentDeliveryDays());
		writeDebugMessage(6, "Customer LINNEN DELIVERY DAYS=" + customer.getLinenDeliveryDays());

		//tax:
		if (customer.getStates() != null)
			pdStates.loadInfo(customer.getStates());
		// The city and county tax authorities are each loaded only if set, so a customer with just
		// one of them still gets that one.
		if (customer.getCityTaxAuthority() != null)
			pdCityCounty.load(customer.getCityTaxAuthority());
		if (customer.getCountyTaxAuthority() != null)
			pdCityCounty.load(customer.getCountyTaxAuthority());

		// Special charges are loaded only when line type 16 is defined, and otherwise are set to
		// null.
		if (invoiceEntities.getInvoiceLineTypes().get((short) 16) != null)
			customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID(), false, false, false, true));
		else
			customer.setAllSpecialCharges(null);
	}

	/**
	 * Unless the US delivery-days setting is on, this looks for an invoice already made for this
	 * customer and unit between the first and last day of the invoice date's week.
	 */
	protected boolean validateParameters(final PersistentObject customer, final BusinessUnit bu) throws ServerArchipelException {
		boolean existsAnotherInvoice = false;
		long existingIHNr = -1;
		if (!getInvoiceSettingAndModulesReader().isDeliveryDaysUS()) {
			existingIHNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), bu.getID(), ABSDateUtils.getDateFirstDayOfWeek(invoiceParametersForGlobalUseDTO.getInvoiceDate()), ABSDateUtils.getDateLastDayOfWeek(invoiceParametersForGlobalUseDTO.getInvoiceDate()));
			// Any returned number above -1 counts as found; e.g. 0 is a match.
			existsAnotherInvoice = existingIHNr > -1;
		}

		if (existsAnotherInvoice) {
			writeDebugMessage(2, "Another invoice ( " + existingIHNr + ") found this week for customer " + ((Customer) customer).getNumber());
			return false;
		}
		return existsAnotherInvoice;
	}
}
