/*
 * Builds one direct invoice for a single customer at a route stop during a route-control run. The
 * class is a Spring prototype bean, so each lookup gets its own instance holding the current
 * invoiceHeader and per-customer state. validateCustomerAndLogInfo decides whether the customer is
 * billed. createInvoiceHeaderObject builds a one-day header. collect supplies named per-customer
 * collections (delivery notes, weighing tickets, work order lines, SQMax lines), each narrowed to
 * the invoice business unit. doGenerateInvoiceLines runs the line generators in a fixed order and
 * copies the collected documents into the processed collections. saveInvoiceHeaderAndLines and
 * updateProcessedCustomerCollection then persist the invoice, mark those documents invoiced and
 * add the amounts to the route-control totals.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.comparator.ComparatorPLPC;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.bl.invgen.line.InvoiceLineSoilClean_Weighing;
import obvatia.bl.invgen.line.rent.InvoiceLineRentPeriodical;
import obvatia.bl.invgen.line.sales.InvoiceLineDirectSalesHandlingCharge;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderDiscount;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderPostageTransportCost;
import obvatia.bl.invgen.line.wash.InvoiceLineWashGenerator;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.customer.IPDCustomerBudgetProtection;
import obvatia.dal.garment.IPDDeliveredQtyPerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorRouteControlEU extends CustomerInvoiceGeneratorRouteControlParent {


	IPDStates pdStates;
	IPDCityCounty pdCityCounty;
	/**
	 * Used in initializeCustomerDetails to fill the customer's budget protection object, only when
	 * line type 11 and the budget protection module are both active.
	 */
	IPDCustomerBudgetProtection pdCustomerBudgetProtection;

	IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	IPDUniqueItem pdUniqueItem;
	IPDUniqueItemNonPool pdUniqueItemNonPool;
	IPDNonUniqueItem pdNonUniqueItem;
	IPDDeliveredQtyPerInventory pdDeliveredQtyPerInventory;

	/**
	 * Marks the processed sales and credit-note work order lines as invoiced in
	 * updateInvoiceSourceDocuments.
	 */
	IPDWorkOrder pdWorkOrder;

	public static final String TAB = "\t";


	/**
	 * Runs every line generator against the shared invoiceHeader, in a fixed order. The last step
	 * copies the collected source documents into the processed collections, so it has to come
	 * after all lines are built.
	 */
	@Override
	public void doGenerateInvoiceLines(RouteStop routeStop) throws ServerArchipelException {

		// Delivery dates are derived only for customers invoiced directly on deliveries, and only
		// when line type 2 or 5 is configured. These are the same line types that make
		// findDeliveryNotesToInvoiceDirectEU fill the delivery note lines.
		if (invoiceHeader.getCustomer().isDirectInvDeliveries() && (isInvoiceLineTypeDefined(2) || isInvoiceLineTypeDefined(5))) {
			// Works on its own copy of the collected delivery notes, so the date helpers get a
			// separate list object from the one returned by getInitialCollection.
			ArrayList<PackingNote> deliveryNotes = new ArrayList<PackingNote>(this.<PackingNote>getInitialCollection(CustomerCollection.DELIVERYNOTE));
			HashSet<Date> deliveryDates = getDistinctDeliveryDates(deliveryNotes);
			getInvoiceEntities().setDeliveryDates(deliveryDates);
			// Passes the per-delivery-note charge setting along with the notes, so the dates that
			// exclude correction tickets are computed with that setting.
			getInvoiceEntities().setDeliveryDatesNoCorrTickets(deliveryNotes, getSettingOrModule().getSsSpcChargePerDelNot());
		}
		// With the BDE module active, periodical rent is charged through a single helper date: the
		// last day of the invoice date's week. An invoice dated midweek is therefore rented up to
		// the end of that week.
		if (getSettingOrModule().hasModule(ABSModules.BDE) && invoiceHeader.getCustomer().isDirectInvDeliveries()) {
			AbstractInvoiceLineRentGenerator l1 = Main.getBean(InvoiceLineRentPeriodical.class);
			java.util.ArrayList<Date> helperDates = new ArrayList<Date>();
			helperDates.add(ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
			getInvoiceEntities().setHelperDates(helperDates);
			l1.doGeneratePeriodicalLines(invoiceHeader);
		}

		InvoiceLineWashGenerator l2 = Main.getBean(InvoiceLineWashGenerator.class);
		// The direct EU flag is set on the wash generator before its periodical lines are
		// generated.
		l2.setDirectEUInvoiceRSC(true);
		l2.doGenerateWashPeriodicalLines(invoiceHeader);


		InvoiceLineSales l3 = Main.getBean(InvoiceLineSales.class);
		// Sales lines come first. The discount, postage/transport and handling-charge generators
		// below all work from the same header after it.
		l3.doGenerateDirectLinesEU(invoiceHeader);

		InvoiceLineSalesOrderDiscount il = Main.getBean(InvoiceLineSalesOrderDiscount.class);
		il.doGenerateDirectLines(invoiceHeader);

		InvoiceLineSalesOrderPostageTransportCost ilpost = Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
		ilpost.doGenerateDirectLines(invoiceHeader);


		InvoiceLineDirectSalesHandlingCharge ilhandling = Main.getBean(InvoiceLineDirectSalesHandlingCharge.class);
		ilhandling.doGenerateDirectLines(invoiceHeader);


		InvoiceLineSoilClean_Weighing l27 = Main.getBean(InvoiceLineSoilClean_Weighing.class);
		// The weighing generator runs once with false and once with true, so both flag values
		// produce their lines for this header.
		l27.doGeneratePeriodicalLines(invoiceHeader, false);
		l27.doGeneratePeriodicalLines(invoiceHeader, true);

		// Warnings are written after all lines exist, so any wearer inventory still listed is
		// reported here.
		showWINVWarnings(invoiceHeader.getInvoiceDate());

		// From this step on, every delivery note, soil ticket, clean ticket and sales history line
		// collected for the customer is in the processed lists. updateInvoiceSourceDocuments later
		// marks exactly those as invoiced.
		saveCustomerInitialCollectionIntoProcessedInvoiceEntities();


	}

	/**
	 * Appends the four initial collections to the processed collections held by the invoice
	 * entities. It appends without clearing, so running it twice for one customer would add the
	 * same documents twice.
	 */
	private void saveCustomerInitialCollectionIntoProcessedInvoiceEntities() throws ServerArchipelException {

		ProcessedCustomerCollections processedInvoiceEntities = getInvoiceEntities().getProcessedInvoiceEntities();
		processedInvoiceEntities.getProcessedDeliveryNotes().addAll(getInitialCollection(CustomerCollection.DELIVERYNOTE));
		processedInvoiceEntities.getProcessedSoilTickets().addAll(getInitialCollection(CustomerCollection.SOILTICKET));
		processedInvoiceEntities.getProcessedCleanTickets().addAll(getInitialCollection(CustomerCollection.CLEANTICKET));
		// collect returns a new empty list for SALESHISTORYLINES, so this add contributes whatever
		// that collection holds at this point.
		processedInvoiceEntities.getSalesHistoryLines().addAll(getInitialCollection(CustomerCollection.SALESHISTORYLINES));
	}

	/**
	 * Start and end dates are both the global invoice date, so each direct invoice covers a single
	 * day. Invoice type 1 and the status stored under key "2" are fixed here. Route control, stop
	 * and route stop are copied from the parameters so later steps can reach them.
	 */
	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		InvoiceHeader invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, invoiceParametersForCustomerDTO, getInvoiceEntities().getDirectInvoiceFrequency());
		invoiceHeader.setEndDate(getGlobalParam().getInvoiceDate());
		invoiceHeader.setInvoiceType(1);
		invoiceHeader.setStartDate(getGlobalParam().getInvoiceDate());
		invoiceHeader.setRouteControl(invoiceParametersForCustomerDTO.getRouteControl());
		invoiceHeader.setStop(invoiceParametersForCustomerDTO.getStop());
		invoiceHeader.setRouteStop(invoiceParametersForCustomerDTO.getRouteStop());
		invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("2"));
		invoiceHeader.setInvoiceBusinessUnit(invoiceParametersForCustomerDTO.getInvoiceBU());

		// Only the first cost center is put on the header. A null or empty list leaves the cost
		// center unset.
		ArrayList<CostCenter> costCenters = getInitialCollection(CustomerCollection.COSTCENTERS);
		if (costCenters != null && !costCenters.isEmpty()) {
			invoiceHeader.setCostCenter(costCenters.get(0));
		}

		// The utility bean is fetched once and then reused for later customers handled by this
		// instance.
		if (utilityBean == null) {
			utilityBean = Main.getBean(CustomerInvoice_UtillityBean.class);
		}

		utilityBean.setGarmentRentStop(invoiceHeader, getInvoiceEntities(), getParentInvoiceGenerator());

		// Billing info must be loaded before the next line reads it. Otherwise
		// getCustomerBillingInfo could still return null, and checkStatementSettings would
		// dereference it.
		loadCustomerBillingInfo(invoiceHeader);
		CustomerBillingInfo billingInfo = invoiceHeader.getDebtor().getCustomerBillingInfo();
		checkStatementSettings(customer, invoiceHeader, billingInfo);

		utilityBean.defineSkipVariables(invoiceParametersForCustomerDTO, getInvoiceEntities(), getSettingOrModule(), invoiceHeader.getInvoiceDate());

		// Checks for unprocessed notes over the whole range from the minimum system date up to the
		// invoice date, so earlier leftovers are seen as well.
		checkNotProcessedNotes(invoiceHeader.getCustomer(), invoiceHeader.getInvoiceBusinessUnit(), ABSDateUtils.getABSMinDate(), invoiceHeader.getInvoiceDate(), true, false, true, true);


		return invoiceHeader;
	}


	/**
	 * Returns false, and skips loading the customer details, when the customer was neither visited
	 * nor moved at a stop on the invoice date. An exception inside that check also counts as not
	 * visited.
	 */
	@Override
	protected boolean validateCustomerAndLogInfo(RouteStop routeStop, Customer customer, Date invoiceDate) throws ServerArchipelException {

		actionsAfterSwitchingCustomer();

		logCustomerInformation(customer);

		if (!isCustomerVisitedOrHasMovedStops(routeStop, customer, invoiceDate)) {
			return false;
		}

		initializeCustomerDetails(customer);


		return true;
	}

	/**
	 * Left empty, so this generator never creates a separate credit-loss header.
	 */
	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {

	}

	/**
	 * Marks the parameters as direct before the invoice is split. Only the first of the split
	 * invoices is returned. An empty result logs "number;name;last invoice date" at level 3,
	 * counts the customer as not invoiced and returns null.
	 */
	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);

		getParam().setDirect(true);
		ArrayList<InvoiceHeader> generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader, false);
		if (!generatedInvoices.isEmpty()) {
			write_processLOG("		Create invoice " + invoiceHeader.getInvoiceNumber());
			// The number logged and added to the proxy list is the one on this instance's
			// invoiceHeader field, not the one on the returned element.
			addObjectToProxyPL(Long.valueOf(invoiceHeader.getInvoiceNumber()));
			return generatedInvoices.get(0);
		} else {
			addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers,
					invoiceHeader.getCustomer().getNumber() + ";" + invoiceHeader.getCustomer().getName() + ";" + pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID())
					, 3
			);
			getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
			return null;
		}
	}


	/**
	 * Makes up to three warning passes. The first pass covers any wearer inventories still listed.
	 * The second covers old inventory lines that are inactive by the invoice date, and removes
	 * them. The third pass reports whatever old lines remain, together with their count of
	 * replaced items.
	 */
	private void showWINVWarnings(java.util.Date invoiceDate) throws ServerArchipelException {

		ArrayList<WearerInventory> wearerInventories = this.<WearerInventory>getInitialCollection(CustomerCollection.WEARERINVENTORIES);
		ArrayList<WearerInventory> oldWInvLines = this.<WearerInventory>getInitialCollection(CustomerCollection.OLD_WEARERINV);

		if (wearerInventories != null && !wearerInventories.isEmpty()) {

			// This collection is reported as uncharged lease whenever it is non-empty after the
			// line generators have run.
			write_warningLOG("		 WARNING No lease charged for wearer inventories, please check if OK");

			for (Iterator<?> it = wearerInventories.iterator(); it.hasNext();) {
				WearerInventory wInv = (WearerInventory) it.next();
				// Loads the related data before the wearer, employment, product, size and
				// finishing getters are read to build the message.
				loadWearerInvntoryFromLists(wInv);

				write_warningLOG("			Wearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber()
						+ ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber()
						+ ", Product: " + wInv.getProduct().getCode()
						+ ", Size Definition: " + wInv.getSizeDefinition().getCode()
						+ ", Finishing Method: " + wInv.getFinishingMethod().getCode()
						);

			}
		}


		if (oldWInvLines != null && !oldWInvLines.isEmpty()) {
			boolean inactiveWIMessageGiven = false;
			for (Iterator<?> it = oldWInvLines.iterator(); it.hasNext();) {
				WearerInventory wInv = (WearerInventory) it.next();

				// A line counts as inactive when either the inventory's inactive date or the
				// wearer's inactive date compares at or before the invoice date (result <= 0). For
				// example, a wearer made inactive two days before the invoice date qualifies.
				if (ABSDateUtils.compareSQLDates(wInv.getDateInActive(), invoiceDate) <= 0 || ABSDateUtils.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceDate) <= 0) {
					loadWearerInvntoryFromLists(wInv);

					// The flag prints the group heading once, before the first matching line, and
					// not at all when nothing matches.
					if (!inactiveWIMessageGiven) {
						write_warningLOG("		WARNING Wearer inventories (inactive) not found in product catalog:");
						inactiveWIMessageGiven = true;
					}
					write_warningLOG("			Wearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber()
							+ ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber()
							+ ", Product: " + wInv.getProduct().getCode()
							+ ", Size Definition: " + wInv.getSizeDefinition().getCode()
							+ ", Finishing Method: " + wInv.getFinishingMethod().getCode()
							);
					// Removing through the iterator avoids a ConcurrentModificationException. It
					// also leaves the list with only the lines the next pass should report.
					it.remove();
				}
			}
		}


		if (oldWInvLines != null && !oldWInvLines.isEmpty()) {
			boolean activeWIForReplacedItemsMessageGiven = false;
			for (Iterator<?> it = oldWInvLines.iterator(); it.hasNext();) {
				WearerInventory wInv = (WearerInventory) it.next();
				// This pass has no date test, because the previous pass has already taken the
				// inactive lines out of the same list.
				loadWearerInvntoryFromLists(wInv);

				if (!activeWIForReplacedItemsMessageGiven) {
					write_warningLOG("		WARNING Wearer inventories (active) not found in product catalog and have replaced items: ");
					activeWIForReplacedItemsMessageGiven = true;
				}
				write_warningLOG("			Wearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber()
						+ ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber()
						+ ", Product: " + wInv.getProduct().getCode()
						+ ", Size Definition: " + wInv.getSizeDefinition().getCode()
						+ ", Finishing Method: " + wInv.getFinishingMethod().getCode()
						+ ", no of replaced items: " + (wInv.getCircInventory())
						);
			}
		}

	}


	/**
	 * Returns the customer ID only if all of these hold: line type 33 is defined, sendStatement is
	 * 1, statements are not sent by e-mail, a previous statement date exists, and statements are
	 * per customer. In every other case it returns -1. With all conditions true except
	 * statement-per-customer, the result is still -1.
	 */
	private long checkStatementSettings(Customer customer, InvoiceHeader invoiceHeader, CustomerBillingInfo billingInfo) throws ServerArchipelException {
		long delToCustomerID = -1;
		boolean checkStatementSettings = isInvoiceLineTypeDefined(33) && billingInfo.getSendStatement() == 1 && !billingInfo.isSendStatementByEMail();
		if (checkStatementSettings) {
			java.sql.Date lastStatementDate = pdInvoiceHeader.getLastCustomerStatementDate(customer.getID());
			if (lastStatementDate != null) {
				delToCustomerID = billingInfo.isStatementPerCustomer() ? invoiceHeader.getCustomer().getID() : -1;
			}
		}

		return delToCustomerID;
	}

	/**
	 * Loads billing info by debtor ID only when the debtor has none yet. The set on the last line
	 * then stores either the existing or the new object.
	 */
	private void loadCustomerBillingInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		CustomerBillingInfo billingInfo = invoiceHeader.getDebtor().getCustomerBillingInfo();
		if (billingInfo == null) {
			billingInfo = new CustomerBillingInfo(invoiceHeader.getDebtor().getID());
			pdCustomerBillingInfo.loadInfo(billingInfo);
		}
		invoiceHeader.getDebtor().setCustomerBillingInfo(billingInfo);
	}

	private void initializeCustomerDetails(Customer customer) throws ServerArchipelException {

		// Garment delivery days are queried with type 2 and linen delivery days with type 1, and
		// both are kept on the customer object.
		customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), (short) 2));
		customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), (short) 1));
		customer.setUseProdSizeSurchargePricing(pdCustomer.getUseProdSizeSurchargePricing(customer.getID()));

		getParentInvoiceGenerator().writeDebugMessage(6, "Customer GARMENT DELIVERY DAYS=" + customer.getGarmentDeliveryDays());
		getParentInvoiceGenerator().writeDebugMessage(6, "Customer LINNEN DELIVERY DAYS=" + customer.getLinenDeliveryDays());

		// The null check comes after the two cheaper flags. loadInfo fills the customer's existing
		// budget protection object instead of replacing it.
		if (isInvoiceLineTypeDefined(11) && getSettingOrModule().isModuleBudgetProtection() && customer.getCustomerBudgetProtection() != null) {
			pdCustomerBudgetProtection.loadInfo(customer.getCustomerBudgetProtection());
		}
	}

	private boolean isCustomerVisitedOrHasMovedStops(RouteStop routeStop, Customer customer, Date invoiceDate) {

		getParentInvoiceGenerator().writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + customer.getNumber());

		getParentInvoiceGenerator().writeDebugMessage(2, "Garment Rent Specification: " + customer.getGarmentRentSpecification());

		// Any exception from the delivery scheme check is written to the process log and treated
		// as not visited. One faulty customer then skips its invoice instead of aborting the route
		// run.
		try {
			DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
			if (deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(invoiceDate, customer.getID(), true, false)) {
				return true;
			} else {
				getParentInvoiceGenerator().writeProcessLOG("		Customer " + customer.getNumber() + ": Customer is not visited on this date");
				return false;
			}
		} catch (Exception ex) {
			getParentInvoiceGenerator().writeProcessLOG("		" + ex.getMessage());
			return false;
		}
	}

	/**
	 * Builds one named per-customer collection from the current parameters. A name not handled in
	 * the switch yields null.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		InvoiceParametersForCustomerDTO param = getParam();
		Customer customer = param.getCustomer();
		Date invoiceDate = getGlobalParam().getInvoiceDate();
		BusinessUnit invoiceBU = param.getInvoiceBU();
		int settingEmblemsOnSalesNote = getSettingOrModule().getSettingEmblemsOnSalesNote();
		Route route = param.getRoute();
		switch (name) {
			case COSTCENTERS: {
				return pdCostCenter.getInfoCollection(customer.getID());
			}
			case PLPC: {
				// Returns null only when the customer is not invoiced directly on deliveries and
				// none of line types 1, 2 or 5 is defined. Otherwise the lines are sorted in place
				// with ComparatorPLPC.
				if (!customer.isDirectInvDeliveries() && !isInvoiceLineTypeDefined(2) && !isInvoiceLineTypeDefined(5) && !isInvoiceLineTypeDefined(1)) {
					return null;
				}

				ArrayList<ProductListPerCustomer> plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, getInvoiceEntities().getPlantLanguage().getID());

				Collections.sort(plpcLines, new ComparatorPLPC());
				return plpcLines;
			}
			case WEIGHINGCATEGORYPERCUSTOMER: {
				return pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, invoiceDate);
			}
			case DELIVERYNOTE: {
				// Copying the PLPC collection into a fresh list means a null PLPC result still
				// gives prepareDeliveryNoteLines an empty list.
				ArrayList<ProductListPerCustomer> plpcLines = new ArrayList();
				CustomerInvoice_UtillityBean utility = Main.getBean(CustomerInvoice_UtillityBean.class);
				ArrayList<ProductListPerCustomer> initialPlpcLines = this.<ProductListPerCustomer>getInitialCollection(CustomerCollection.PLPC);
				if (initialPlpcLines != null) {
					plpcLines.addAll(initialPlpcLines);
				}

				ArrayList<PackingNote> deliveryNotes;

				RouteControl routeControl = param.getRouteControl();
				// The query runs for the session's current business unit and the route control in
				// the parameters. Narrowing to the invoice business unit happens only after the
				// lines are prepared.
				deliveryNotes = findDeliveryNotesToInvoiceDirectEU(customer, routeControl, invoiceDate, session.getCurrentBusinessUnit());

				write_debugMessage(1, "Number of Delivery Notes=" + deliveryNotes.size());
				utility.prepareDeliveryNoteLines(this, plpcLines, deliveryNotes, true);

				return filterDeliveryNoteOnInvoiceBU(deliveryNotes, invoiceBU);
			}
			case SOILTICKET: {
				// Soil tickets pass true as the soil flag and clean tickets pass false. Both are
				// then narrowed to the invoice business unit by the same filter.
				ArrayList<WeighingTicket> array = findWeighingTicketsToInvoiceDirectEU(customer, true, invoiceDate, session.getCurrentBusinessUnit(), true);
				return filterSoilTicketsOnInvoiceBU(array, invoiceBU);
			}
			case CLEANTICKET: {
				ArrayList<WeighingTicket> array = findWeighingTicketsToInvoiceDirectEU(customer, false, invoiceDate, session.getCurrentBusinessUnit(), true);
				return filterSoilTicketsOnInvoiceBU(array, invoiceBU);
			}
			case SALESHISTORYLINES: {
				return new ArrayList();
			}
			case SALES_CREDIT_NOTELINES: {
				// With the trade module, sales-order lines are collected; without it, sales
				// credit-note lines are collected. In both cases emblems are included only when
				// the emblems-on-sales-note setting is 1.
				if (getSettingOrModule().isModuleTrade()) {
					ArrayList<WorkOrderLine> array = pdWorkOrderLine.getLinesToInvoiceForSalesOrder(session.getCurrentBusinessUnit(), customer, route.getID(), settingEmblemsOnSalesNote == 1, null, null, null);
					return filterWorkOrderLineOnInvoiceBU(array, invoiceBU);
				} else {
					List<WorkOrderLine> arraySalesOrders = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(session.getCurrentBusinessUnit(), customer, route.getID(), false, settingEmblemsOnSalesNote == 1);
					return filterWorkOrderLineOnInvoiceBU(arraySalesOrders, invoiceBU);
				}
			}
			case SQMAX: {
				// By default the billing period is the week of the invoice date. This case reads
				// this.invoiceHeader, so the header must already be set when SQMAX is requested.
				java.sql.Date firstDayOfBillingPeriod = ABSDateUtils.getDateFirstDayOfWeek(this.invoiceHeader.getInvoiceDate());
				java.sql.Date lastDayOffBillingPeriod = ABSDateUtils.getDateLastDayOfWeek(this.invoiceHeader.getInvoiceDate());

				// get the previous direct or periodical invoice of the customer
				InvoiceHeader previousIH = pdInvoiceHeader.getPreviousDirectOrPeriodicalInvoice(customer.getID(), this.invoiceHeader.getInvoiceDate());
				if (previousIH != null) {
					// Frequency ID 0 marks a direct invoice. Any other ID is treated as
					// periodical, and the period then starts in the week after the one holding the
					// previous invoice's end date.
					if (previousIH.getInvoiceFrequency().getID() != 0L) {
						// if IH is processed periodically, then first day will be: 1st day of week plus 7 days
						firstDayOfBillingPeriod = ABSDateUtils.getDatePlusDays(ABSDateUtils.getDateFirstDayOfWeek(previousIH.getEndDate()), 7);
					} else if (previousIH.getInvoiceFrequency().getID() == 0L) {
						// if IH is processed directly, compare the weeks of both invoice dates
						int previousInvoiceYear = ABSDateUtils.getYearNumberOfWeek(previousIH.getInvoiceDate());
						int previousInvoiceWeek = ABSDateUtils.getWeekNumber(previousIH.getInvoiceDate());
						int crtInvoiceYear = ABSDateUtils.getYearNumberOfWeek(this.invoiceHeader.getInvoiceDate());
						int crtInvoiceWeek = ABSDateUtils.getWeekNumber(this.invoiceHeader.getInvoiceDate());

						// The year and week pairs are compared in order. The same week keeps the
						// default period and sets the bill-just-additions flag. An earlier week
						// moves the start to the week after the previous invoice. For example, a
						// previous direct invoice in week 10 and a current one in week 12 give a
						// period from the first day of week 11 to the last day of week 12.
						if (previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek == crtInvoiceWeek) {
							// bill just additions too
							getInvoiceEntities().setBillJustAdditionsForBDEMaxSQ(true);
						} else if (previousInvoiceYear < crtInvoiceYear || (previousInvoiceYear == crtInvoiceYear && previousInvoiceWeek < crtInvoiceWeek)) {
							// first day = 1st day of the week following the previous invoice date
							firstDayOfBillingPeriod = ABSDateUtils.getDatePlusDays(ABSDateUtils.getDateFirstDayOfWeek(previousIH.getInvoiceDate()), 7);
						}
					}
				}

				ArrayList<SQMaxItemInCirculation> sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(this.invoiceHeader.getCustomer().getID(), this.invoiceHeader.getInvoiceBusinessUnit().getID(), firstDayOfBillingPeriod, lastDayOffBillingPeriod);
				write_debugMessage(1, "Number of SQMaxItemInCirculation Lines=" + sqMaxItemLines.size() + " between  " + firstDayOfBillingPeriod + ", " + lastDayOffBillingPeriod);
				return sqMaxItemLines;
			}
			// Unlike SALES_CREDIT_NOTELINES, this query already uses the invoice business unit, so
			// no filter follows.
			case WORKORDERSFORSALES: {
				return pdWorkOrderLine.getLinesToInvoiceForSalesOrder(invoiceBU, customer, route.getID(), settingEmblemsOnSalesNote == 1, null, null, null);
			}
			default:
				break;
		}
		return null;
	}

	/**
	 * Keeps, in their original order, only the notes whose invoice business unit ID equals the
	 * given unit's ID. An empty input gives an empty list.
	 */
	private ArrayList<PackingNote> filterDeliveryNoteOnInvoiceBU(ArrayList<PackingNote> array, BusinessUnit bu) {
		ArrayList<PackingNote> collectionForInvoiceBU = new ArrayList();
		for (PackingNote pn : array) {
			if (pn.getInvoiceBU().getID() == bu.getID()) {
				collectionForInvoiceBU.add(pn);
			}
		}
		return collectionForInvoiceBU;
	}

	private ArrayList<WeighingTicket> filterSoilTicketsOnInvoiceBU(ArrayList<WeighingTicket> array, BusinessUnit bu) {
		ArrayList<WeighingTicket> collectionForInvoiceBU = new ArrayList();
		for (WeighingTicket wt : array) {
			if (wt.getInvoiceBU().getID() == bu.getID()) {
				collectionForInvoiceBU.add(wt);
			}
		}
		return collectionForInvoiceBU;
	}

	/**
	 * Work order lines are matched through their work order's invoice business unit, not through a
	 * field on the line itself.
	 */
	private ArrayList<WorkOrderLine> filterWorkOrderLineOnInvoiceBU(List<WorkOrderLine> array, BusinessUnit bu) {
		ArrayList<WorkOrderLine> collectionForInvoiceBU = new ArrayList();
		for (WorkOrderLine wol : array) {
			if (wol.getWorkOrder().getInvoiceBusinessUnit().getID() == bu.getID()) {
				collectionForInvoiceBU.add(wol);
			}
		}
		return collectionForInvoiceBU;
	}

	/**
	 * Orders wearer inventories by their replacement-still-to-be-charged flag: "Y" first, then
	 * "N", then null. For example, the values N, null, Y sort to Y, N, null, and two equal flags
	 * compare as 0.
	 */
	protected static class WearerInventoryComparator implements Comparator<Object>, Serializable {
		@Override
		public int compare(Object o1, Object o2) {
			// first "Y" then "N" then null values
			WearerInventory wi1 = (WearerInventory) o1;
			WearerInventory wi2 = (WearerInventory) o2;

			if ("Y".equals(wi1.getReplStillToBeCharged())
					&& !"Y".equals(wi2.getReplStillToBeCharged())) {
				return -1;
			}
			if ("N".equals(wi1.getReplStillToBeCharged())
					&& wi2.getReplStillToBeCharged() == null) {
				return -1;
			}
			if (wi1.getReplStillToBeCharged() == null
					&& wi2.getReplStillToBeCharged() != null) {
				return 1;
			}
			if ("N".equals(wi1.getReplStillToBeCharged())
					&& "Y".equals(wi2.getReplStillToBeCharged())) {
				return 1;
			}

			return 0;
		}
	}

	/**
	 * Runs first in validateCustomerAndLogInfo for every customer. Because it is protected, a
	 * subclass can override it to add its own per-customer resets.
	 */
	protected void actionsAfterSwitchingCustomer() {
		emptyBasicInfoListsPerCustomer();
	}

	private void emptyBasicInfoListsPerCustomer() {
	}

	/**
	 * Returns at once when the debug level is 0. Otherwise it writes the customer's
	 * billing-related settings, and it prints "NULL" for locker management when that is absent.
	 */
	private void logCustomerInformation(Customer customer) {
		try {
			if (getSettingOrModule().getDEBUG_LEVEL() == 0) return;

			getParentInvoiceGenerator().writeDebugMessage(getSettingOrModule().getDEBUG_LEVEL(), "Customer information: " +
					"DateActive =" + customer.getDateActive() + ";" +
					"DateInactive = " + customer.getDateInactive() + ";\n" +
					"                    SPLITINVOICES = " + customer.getSplitInvoices() + ";\n" +
					"                    INVOICEADDRESS = " + customer.getInvoiceAddress() + ";\n" + "                    InvoiceFrequency = " + customer.getInvoiceFrequency().getID() + ";\n" +
					"                    Extraname1 = " + customer.getExtraname1() + ";" + "Extraname2 = " + customer.getExtraname2() + ";\n" +
					"                    GarmentRentSpecification = " + customer.getGarmentRentSpecification() + ";\n" +
					"                    Currency:CODE = " + customer.getCurrency().getCode() + ";" + "Decimals = " + customer.getCurrency().getDecimals() + ";" +
					"InvAmtDecimals = " + customer.getCurrency().getInvoiceAmountDecimals() + ";\n" +
					"                    LanguageID = " + customer.getLanguage().getID() + ";\n" +
					"                    RentPeriod = " + customer.getRentPeriod() + ";\n"
					+ "                    EmblemSpecification = " + customer.getEmblemSpecification() + ";\n"
					+ "                    InsurancePriceType = " + customer.getInsurancePriceType() + ";\n"
					+ "                    GarmentInsurance = " + customer.getGarmentInsurance() + ";\n"
					+ "                    States=" + customer.getStates() + ";"
					+ "CityTaxAuthority = " + customer.getCityTaxAuthority() + ";"
					+ "CountyTaxAuthority = " + customer.getCountyTaxAuthority() + ";\n"
					+ "                    MinimumInvoiceAmount = " + customer.getMinimumInvoiceAmount() + ";\n"
					+ "                    DirectInvDeliveries = " + customer.isDirectInvDeliveries()
					+ (customer.getCustomerLockerManagement() != null ? "\n                    CustomerLockerManagement: ChargeRent =" + customer.getCustomerLockerManagement().getChargeRent() + ";FixedNumberBank =" + customer.getCustomerLockerManagement().getFixedNumberBank() + ";ChargeService =" + customer.getCustomerLockerManagement().getChargeService() : "\n                    CustomerLockerManagement = NULL ")

			);
		} catch (Exception ex) {
			// Any exception while building the text, such as a null currency or language, is only
			// logged, so debug output never stops invoice generation.
			ExceptionHandlerServer.handleWithLogOnly(ex, this.res.getString("Cannot_write_to"));
		}

	}

	@Override
	protected void resetInvoiceEntities() {
		getInvoiceEntities().resetInvoiceEntitiesForCustomer();
	}

	/**
	 * A sample invoice gets a sample number and takes its own ID as its invoice number. In that
	 * case no source document is marked invoiced and no route-control total is changed.
	 */
	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
		if (parameters.isSampleInvoice()) {
			pdInvoiceHeader.updateSampleInvoiceNumber(invoiceHeader);
			invoiceHeader.setInvoiceNumber(invoiceHeader.getID());
		} else {
			updateInvoiceSourceDocuments(processedInvoiceEntities, invoiceHeader, parameters.getRouteControl());
		}
	}

	/**
	 * Marks every processed delivery note, soil ticket, clean ticket, sales history line and work
	 * order line as invoiced against this header. It then updates the processed wearer inventories
	 * and sets the route control's invoice generation status to 2.
	 */
	private void updateInvoiceSourceDocuments(ProcessedCustomerCollections processedInvoiceEntities, InvoiceHeader invoiceHeader, RouteControl routeControl) throws ServerArchipelException {

		pdPackingNote.setDeliveryNotesToInvoiced(processedInvoiceEntities.getProcessedDeliveryNotes(), invoiceHeader);
		pdWeighingTicket.setWeighingTicketsToInvoiced(processedInvoiceEntities.getProcessedSoilTickets(), invoiceHeader);
		pdWeighingTicket.setWeighingTicketsToInvoiced(processedInvoiceEntities.getProcessedCleanTickets(), invoiceHeader);
		pdGarmentSalesHistory.setLinesToInvoiced(processedInvoiceEntities.getSalesHistoryLines(), invoiceHeader);
		pdWorkOrder.setLinesToInvoiced(processedInvoiceEntities.getSalesAndCreditNotesInvoiced(), invoiceHeader);
		pdWearerInventory.updateSwingSuitSetCharged(processedInvoiceEntities.getProcessedWearerInventories(), (short) 1, (short) 2);
		pdWearerInventory.updateReplStillToBeCharged(processedInvoiceEntities.getProcessedWearerInventories());

		routeControl.setInvoicesGenStatus(2);

		// Payment method 1 adds to the COD totals and method 2 to the charge totals; any other
		// method changes neither. The pre-billed amount goes into both the pre-billed and the
		// pay-this totals. For example, 40 added to totals of 200 and 180 gives 240 and 220.
		if (invoiceHeader.getCustomer().getPaymentMethod() == 1) {
			routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled() + invoiceHeader.getPreBilledAmount());
			routeControl.setTotalCodPayThisAmnt(routeControl.getTotalCodPayThisAmnt() + invoiceHeader.getPreBilledAmount());
			routeControl.setTotalCodPlusAdj(routeControl.getTotalCodPlusAdj() + invoiceHeader.getTotalPlusAdjustment());
			routeControl.setTotalCodMinusAdj(routeControl.getTotalCodMinusAdj() + invoiceHeader.getTotalMinusAdjustment());
		}

		if (invoiceHeader.getCustomer().getPaymentMethod() == 2) {
			routeControl.setTotalChargePreBilled(routeControl.getTotalChargePreBilled() + invoiceHeader.getPreBilledAmount());
			routeControl.setTotalChargePayThisAmnt(routeControl.getTotalChargePayThisAmnt() + invoiceHeader.getPreBilledAmount());
			routeControl.setTotalChargePlusAdj(routeControl.getTotalChargePlusAdj() + invoiceHeader.getTotalPlusAdjustment());
			routeControl.setTotalChargeMinusAdj(routeControl.getTotalChargeMinusAdj() + invoiceHeader.getTotalMinusAdjustment());
		}

		// for US, check the customer's delivery days of type 'B'
		if (getSettingOrModule().isModuleCUSTOMERAUDITREPORTS() && getSettingOrModule().isDeliveryDaysUS()) {
			ArrayList<?> deliveryDays = pdCustomer.loadDeliveryDays(invoiceHeader.getCustomer().getID(), 1);
			int day = ABSDateUtils.getABSDayOfWeek(invoiceHeader.getInvoiceDate());
			if (deliveryDays != null && !deliveryDays.isEmpty()) {
				for (Iterator<?> it = deliveryDays.iterator(); it.hasNext();) {
					DeliveryDay dd = (DeliveryDay) it.next();
					if (dd.getDeliveryType() == 'B' && dd.getDayNumber() == day) {
						pdInvoiceHeader.updateChanges_Customer_Wearer(invoiceHeader.getID(), invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
					}
				}
			}
		}
	}

	/**
	 * Picks up this customer's uninvoiced tickets that have the weighing ticket status stored
	 * under key "30", for the given unit and date. Their lines are filled using the customer's
	 * weighing categories. In this class, callers pass the session's current business unit.
	 */
	protected ArrayList<WeighingTicket> findWeighingTicketsToInvoiceDirectEU(Customer customer, boolean soil, Date invoiceDate,
																			 BusinessUnit invoiceBU, boolean isDIRECTinvoiceGeneration) throws ServerArchipelException {

		Status statusWTicket = getInvoiceEntities().getStatusWeighingTicket().get("30");

		ArrayList<WeighingTicket> tickets = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWTicket.getID(), soil, invoiceBU.getID(), invoiceDate, isDIRECTinvoiceGeneration);

		pdWeighingTicketLine.fillLinesToInvoice(tickets,
				null,
				getInitialCollection(CustomerCollection.WEIGHINGCATEGORYPERCUSTOMER));

		return tickets;
	}

	/**
	 * Merges two queries that both use the packing note status stored under key "30". The first
	 * returns notes tied to this route control; the second returns notes selected with type 3,
	 * without a route control. Lines are filled only when line type 2 or 5 is defined.
	 */
	protected ArrayList findDeliveryNotesToInvoiceDirectEU(Customer customer, RouteControl routeControl, Date invoiceDate,
														   BusinessUnit invoiceBU) throws ServerArchipelException {

		Status statusDelNotePrinted = getInvoiceEntities().getStatusPackingNote().get("30");
		ArrayList statuses = new ArrayList();
		statuses.add(statusDelNotePrinted);
		ArrayList deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statuses, invoiceBU.getID(), routeControl.getID(), invoiceDate, false, false, true, true);
		ArrayList correctionTickets = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusDelNotePrinted.getID(), invoiceBU.getID(), invoiceDate, 3, false);
		// If the route-control query returns null, the correction ticket list becomes the whole
		// result. Otherwise the correction tickets are appended after the route notes.
		if (deliveryNotes == null) {
			deliveryNotes = correctionTickets;
		} else {
			deliveryNotes.addAll(correctionTickets);
		}

		if (isInvoiceLineTypeDefined(2) || isInvoiceLineTypeDefined(5)) {
			pdPackingNoteLine.fillLinesToInvoice(deliveryNotes);
		}

		return deliveryNotes;
	}


}
