/*
 * Builds one invoice for each client of each customer from the client delivery notes found for a
 * list of batches in the invoice business unit. initializeFixedData groups those delivery notes by
 * customer and then by client ID, and makes the customers the units that the base generator works
 * through. For each customer, initializeFixedDataPersistentObjectDependent loads that customer's
 * data and selects its client map, and then doGenerate hands each client to a
 * ClientInvoiceGenerator and keeps the headers it returns. The batches reported as not invoiced
 * are gathered across all customers, and endOperations drops them from the batch list before
 * updating the direct-invoice timestamp on the remaining batches.
 */
package obvatia.bl.invgen;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorDirectForBatches;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring prototype scope gives every getBean call its own instance, so the per-run state held in
 * the fields below belongs to one generation run.
 */
@SuppressWarnings({"rawtypes"})
@Service
@Scope("prototype")
public class InvoiceGeneratorDirectClientInvoicesForBatches extends AbstractInvoiceGenerator<PersistentObject> {

	protected IPDClientDeliveryNote pdClientDeliveryNote;

	protected IPDCustomerBillingComment pdCustomerBillingComment;

	protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;

	protected IPDPaymentTerms pdPaymentTerms;

	protected IPDClient pdClient;

	protected IPricesPDHelper pdPrices;

	protected IPDBatch pdBatch;

	protected IPDProductListPerCustomer pdProductListPerCustomer;

	protected IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;

	protected IPDInventoryCategoryProduct pdInventoryCategoryProduct;

	// Maps each customer to a map from client ID to that client's delivery notes. It is filled
	// once in initializeFixedData and only read afterwards.
	HashMap<PersistentObject, HashMap<Long, ArrayList<ClientDeliveryNote>>> allCDNPerClientPerCustomer;
	// Holds the client map of one customer. It is reassigned while grouping and again for each
	// customer before doGenerate, which depends on the value set for the current customer.
	HashMap<Long, ArrayList<ClientDeliveryNote>> allCDNPerClient;
	// Collects the non-null headers returned by processClient, exposed through getInvoices.
	ArrayList createdInvoiceHeaders;
	// Gathers the batches that the client runs reported as not invoiced, across all customers, for
	// endOperations.
	private ArrayList batchesNotInvoiced;
	// Points at the input parameter list itself, because the cast does not copy it, so removals in
	// endOperations change the caller's list.
	private ArrayList batches;

	// not used
	@Override
	protected List<?> collect(PersistentObject po, GlobalCollection globalCollection, InvoiceParametersForGlobalUseDTO param)
			throws ServerArchipelException {
		return null;
	}

	// not used
	@Override
	protected boolean validateParameters(PersistentObject obj) throws ServerArchipelException {
		return true;
	}

	@Override
	protected void initializeFixedData(List<PersistentObject> inputParams, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		// Delivery notes are fetched for the invoice business unit and the input batches, which
		// are passed on as an ArrayList.
		ArrayList allCDNforDI = pdClientDeliveryNote.getClientDelNotesForDirectInvoice(
				((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceBU().getID(), (ArrayList) inputParams);
		allCDNPerClientPerCustomer = new HashMap<PersistentObject, HashMap<Long, ArrayList<ClientDeliveryNote>>>();
		createdInvoiceHeaders = new ArrayList();
		// save the Customers And their CDN per Client
		long customerID = -1;
		ClientDeliveryNote cdn;
		ArrayList clientDeliveryNotes = null;
		for (Iterator it = allCDNforDI.iterator(); it.hasNext();) {
			cdn = (ClientDeliveryNote) it.next();
			// The map lookup runs only when the customer changes from the previous note. A
			// customer that comes back later still gets its existing map: notes
			// (A,5),(A,7),(B,5),(A,5) give A={5:[n1,n4],7:[n2]} and B={5:[n3]}.
			if (customerID == -1 || customerID != cdn.getCustomer().getID()) {
				customerID = cdn.getCustomer().getID();
				// create the map of CDN per client
				if (allCDNPerClientPerCustomer.get(cdn.getCustomer()) == null) {
					allCDNPerClient = new HashMap<Long, ArrayList<ClientDeliveryNote>>();
					allCDNPerClientPerCustomer.put(cdn.getCustomer(), allCDNPerClient);
				} else
					allCDNPerClient = allCDNPerClientPerCustomer.get(cdn.getCustomer());
			} // if
			// Notes are grouped by the client's numeric ID, and a client's list is created on its
			// first note.
			long clientID = cdn.getClient().getID();
			clientDeliveryNotes = allCDNPerClient.get(clientID);
			if (clientDeliveryNotes == null) {
				clientDeliveryNotes = new ArrayList();
			}
			clientDeliveryNotes.add(cdn);
			allCDNPerClient.put(clientID, clientDeliveryNotes);
		} // for
		// With no delivery notes the unit list is empty, so no customer is processed and
		// endOperations skips the timestamp update.
		if (allCDNPerClientPerCustomer == null || allCDNPerClientPerCustomer.isEmpty()) {
			inputPersistentObjects = new ArrayList();
		} else {
			// One progress unit per customer, matching the single incrementProgressBar call in
			// each doGenerate.
			setNoOfUnitsBar(allCDNPerClientPerCustomer.values().size());
			// collect all customers as PersistentObjects
			inputPersistentObjects = new ArrayList(allCDNPerClientPerCustomer.keySet());
		}
		// Runs after inputPersistentObjects is set and reads the same invoice business unit from
		// the direct-invoice parameters.
		initialLogMessages();
		batchesNotInvoiced = new ArrayList();
		pdPrices = Main.getBean(IPricesPDHelper.class);
		batches = (ArrayList) inputParams;
	}

	private void initialLogMessages() {
		BusinessUnit bu = ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceBU();
		writeProcessLOG(res.getString("Invoice_Business_Unit") + " " + bu.getCode() + " " + bu.getDescription());
		String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
		int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
		// logger for missing prices
		logMissingPrices = initializeInvoiceLogger(null, MISSING_PRICE_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(PersistentObject obj) throws ServerArchipelException {
		// set customer info,
		Customer customer = (Customer) obj;
		// Must run before doGenerate for the same customer, because doGenerate tests this field
		// rather than looking the customer up again.
		allCDNPerClient = allCDNPerClientPerCustomer.get(customer);
		pdCustomer.loadInfo(customer);
		pdCustomer.loadCustomerInfoForInvoice(customer);
		if (customer.getDebtor().getCustomerBillingInfo() != null) {
			// Payment terms are loaded only when the debtor has billing info.
			pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
		}
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
		customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
		// all batches are for only one invoice
		customer.setSplitInvoices(0);
		pdCustomer.lockAndGetUpdateInfo(customer);
		pdCustomer.loadCustomerResidentialSettings(customer);
	}

	// not needed
	@Override
	public void doUpdateStatusOfPersistentObject(PersistentObject obj) throws ServerArchipelException {
	}

	// the Client Invoice is created
	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(PersistentObject obj) throws ServerArchipelException {
		Customer customer = (Customer) obj;
		invoiceEntities.setAllCDNPerClient(allCDNPerClientPerCustomer.get(customer));
		invoiceEntities.setInvoiceFrequency(new InvoiceFrequency(0L));

		invoiceEntities.setStartDate(((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceDate());
		invoiceEntities.setEndDate(((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceDate());
		// A customer without client notes still records its dates and frequency and still advances
		// the progress bar.
		if (allCDNPerClient == null || allCDNPerClient.isEmpty()) {
			// does not continue
		} else {
			Set keys = allCDNPerClient.keySet();
			// Clients are loaded by the grouped IDs, and the loop follows the returned list. An ID
			// for which no Client comes back is not invoiced.
			ArrayList clientsPerCustomer = pdClient.getClientsByID(new ArrayList(keys));
			if (!clientsPerCustomer.isEmpty()) {
				// set information for customer invoice dates e.t.c
				InvoiceParametersForClientDTO clientParams = setInfoClientParams(customer);
				writeProcessLOG(res.getString("msgNoClients") + " (" + customer.getNumber() + "): " + clientsPerCustomer.size());
				// process each client
				Client client;
				ArrayList clientDeliveryNotesPerClient;

				for (Iterator itClient = clientsPerCustomer.iterator(); itClient.hasNext();) {
					client = ((Client) itClient.next());
					clientDeliveryNotesPerClient = allCDNPerClient.get(client.getID());

					writeProcessLOG(res.getString("msgInvClient") + ": " + client.getClientNumber() + " " + client.getName());
					ClientInvoiceGenerator clientInvoiceGenerator = Main.getBean(ClientInvoiceGenerator.class);
					client.setCustomer(customer);
					// Cleared on every pass so that a value left by the previous client's run is
					// not carried into this one.
					clientParams.setClientDelNoteForSpCharges(null);
					clientParams.setClientDeliveryNotesPerClient(clientDeliveryNotesPerClient);
					clientParams.setClient(client);
					CustomerInvoiceGeneratorDirectForBatches cig = Main.getBean(CustomerInvoiceGeneratorDirectForBatches.class);

					cig.setParentAbstractInvoiceGenerator(this);

					InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
					custParams.setCustomer(customer);
					// The customer generator gets parameters that hold only the customer, plus a
					// global parameter that holds only the invoice date.
					cig.setParameters(custParams);// has the wanted structure for the aggregate param

					InvoiceParametersForPeriodicalInvoiceDTO globalParam = new InvoiceParametersForPeriodicalInvoiceDTO();
					globalParam.setInvoiceDate(invoiceParametersForGlobalUseDTO.getInvoiceDate());
					cig.setGlobalParam(globalParam);

					// Inventory categories are loaded into the shared invoiceEntities only when
					// one of the two modules is active, and they are reloaded for each client.
					if (cig.hasModule(ABSModules.CAPPEDCLIENTINVOICES) || cig.hasModule(ABSModules.CLIENTCEILINGAMOUNT)) {
						invoiceEntities.setAllInventoryCategory(pdInventoryCategoryProduct.getAllInventoryCategoryUseForInvoicingPerCustomer(customer.getID(),
								customer.getCountry().getID()));
					}

					clientInvoiceGenerator.setCustomerInvoiceGenerator(cig);
					// not invoiced batches in clientParams
					InvoiceHeader clientInvoiceHeader = clientInvoiceGenerator.processClient(client, invoiceEntities, clientParams);
					if (clientInvoiceHeader != null)
						createdInvoiceHeaders.add(clientInvoiceHeader);
				}// foreach client
				// Read once after all clients, so it takes whatever the shared clientParams holds
				// after the last client of this customer.
				if (clientParams.getBatchesNotInvoiced() != null) {
					batchesNotInvoiced.addAll(clientParams.getBatchesNotInvoiced());
				}
			}// if my client to invoice
		} // if cdnPerClient

		incrementProgressBar();
		// Always returns null, so callers must read the created headers through getInvoices.
		return null;
	}

	private InvoiceParametersForClientDTO setInfoClientParams(Customer customer) throws ServerArchipelException {
		InvoiceParametersForClientDTO clientParams = new InvoiceParametersForClientDTO();
		clientParams.setInvoiceType(1);
		clientParams.setInvoiceDate(((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceDate());
		// The same lookup is made twice with the same customer and date, with true for price lists
		// and false for discount lists.
		clientParams.setwPriceLists(pdPrices.getAllActivePriceLists(customer, 1, clientParams.getInvoiceDate(), true));
		clientParams.setwDiscountLists(pdPrices.getAllActivePriceLists(customer, 1, clientParams.getInvoiceDate(), false));
		// Product list lines are fetched in the plant language held in invoiceEntities.
		clientParams.setPlpcLines(pdProductListPerCustomer.getPLPCToInvoice(customer, clientParams.getInvoiceDate(), invoiceEntities.getPlantLanguage().getID()));
		clientParams.setWcpcLines(pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, clientParams.getInvoiceDate()));
		clientParams.setStartDate(clientParams.getInvoiceDate());
		clientParams.setEndDate(clientParams.getInvoiceDate());
		clientParams.setInvoiceBU(((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getInvoiceBU());
		return clientParams;
	}

	public ArrayList getInvoices() {
		return createdInvoiceHeaders;
	}

	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void endOperations(List<PersistentObject> inputParams) throws ServerArchipelException {
		// An empty input list leaves the batches and their timestamps unchanged.
		if (inputParams.isEmpty()) {
			return;
		}

		if (batchesNotInvoiced != null && !batchesNotInvoiced.isEmpty()) {
			for (int i = 0; i < batchesNotInvoiced.size(); i++) {
				Batch batchToBeRemoved = ((Batch) batchesNotInvoiced.get(i));
				// Only batches still in the list are logged and removed. A batch reported twice is
				// handled once, because the second check finds it already gone.
				if (batches.contains(batchToBeRemoved)) {
					writeProcessLOG(res.getString("Batch") + " " + ((Batch) batches.get(batches.indexOf(batchesNotInvoiced.get(i)))).getBatchNumber() + " "
							+ res.getString("cannot_be_invoiced"));
					batches.remove(batchesNotInvoiced.get(i));
				}
			}
		}

		// Only the batches left after the removals get the timestamp, and only when at least one
		// customer had delivery notes.
		if (batches != null && !batches.isEmpty() && !inputPersistentObjects.isEmpty()) {// only for those that can be invoiced
			pdBatch.updateDirectInvoiceTimestamp(batches);
		}
	}

}
