/*
 * Builds a consignment-type invoice for a customer from the delivery notes of a sales order.
 * createInvoiceHeaderObject dates the header on the global invoice date, attaches route data from
 * a delivery note of that date, and stores the delivery note IDs and line IDs that the
 * WORKORDERSFORSALES query and later marking use. doGenerateInvoiceLines adds sales, discount,
 * postage and handling lines to the shared invoiceHeader field. saveInvoiceHeaderAndLines takes
 * one of two paths depending on the SETTLEMENTACTIVE system setting, and
 * updateProcessedCustomerCollection marks sales history invoiced only on the settlement path with
 * the TRADE module.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.sales.InvoiceLineDirectSalesHandlingCharge;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderDiscount;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderPostageTransportCost;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 *
 * This class is responsible to generate invoices of sales orders from their delivery notes.
 *
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorSalesOrder extends AbstractCustomerInvoiceGenerator<Customer> {	

	protected StockRoomService stockRoomService;
	
	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader,ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {	
		// Both the TRADE module and SETTLEMENTACTIVE are required; otherwise this step marks
		// nothing and sets no invoice number.
		if(getSettingOrModule().hasModule(ABSModules.TRADE) && getSettingOrModule().getBooleanSystemSetting("SETTLEMENTACTIVE")){
			this.setGarmentSalesHistoryToInvoiced(processedInvoiceEntities, invoiceHeader);
			pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, "SEQ_CONSIGNMENT_");
		}	
	}

	private void setGarmentSalesHistoryToInvoiced(ProcessedCustomerCollections param,InvoiceHeader invoiceHeader)throws ServerArchipelException {
		//Line without Emblems
		if(param.getGshForSalesOrderLinesInvoiced() != null && !param.getGshForSalesOrderLinesInvoiced().isEmpty()){
			// Lines without emblems: the garment sales history and packing note lines are marked
			// invoiced on this header.
			pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLinesInvoiced(), invoiceHeader);
			pdPackingNoteLine.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLinesInvoiced(), invoiceHeader);
		}
		
		//If extra PackingNoteLines with Emblems exist, then mark their referenced GarmentSalesHistory lines as invoiced
		if (param.getGshForSalesOrderLineEmblemsInvoiced() != null && !param.getGshForSalesOrderLineEmblemsInvoiced().isEmpty()) {
			// Emblem lines are marked in the garment sales history, packing note lines and emblem
			// history.
			pdGarmentSalesHistory.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLineEmblemsInvoiced(), invoiceHeader);
			pdPackingNoteLine.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLineEmblemsInvoiced(), invoiceHeader);
			pdEmblemHistory.setLinesToInvoicedForSalesOrder(param.getGshForSalesOrderLineEmblemsInvoiced(), invoiceHeader);
		}
		
		 // The invoice status of every delivery note in the parameters is updated, even when both
		 // lists above were empty.
		 pdPackingNote.updateInvoiceStatus((ArrayList<Long>) parameters.getDeliveryNotes().stream().map(t -> t.getID()).collect(Collectors.toList()) );
	}

	@Override
	protected void resetInvoiceEntities() {
	}
	
	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
		// doesn't need at sales orders
		
	}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		// Settlement path: the status is set from the key "1", replacing the "2" set at header
		// creation, and taxes are added before createInvoiceUS builds the invoice.
		if(getSettingOrModule().getBooleanSystemSetting("SETTLEMENTACTIVE")){

			//set Status
			invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("1"));			
			
			//set negative invoice number if settlement is active					
			invoiceHeader.setInvoiceNumber(-999L);
			
			//Create special taxes and minimum invoice lines
			this.createTaxSpecialandMinimumInvoiceLines(parameters, ihc);
			// The returned header replaces the field; null means nothing was invoiceable.
			invoiceHeader = ihc.createInvoiceUS(invoiceHeader, getInvoiceEntities());
			
			if(invoiceHeader == null){
				// The error is not logged when the parameters flag a separate invoice for sales
				// from RSC.
				if(!parameters.isDifferentInvoiceFromSalesFromRSC()){
					writeErrorLOG("No invoice created, no lines to invoice");
				}				
				return null;
			}
			// save routecontrol object
			if(invoiceHeader.getRouteControl() != null){
				pdRouteControl.store(invoiceHeader.getRouteControl());
			}
			
			return invoiceHeader;	
		}
		
		ArrayList<InvoiceHeader> generatedInvoices = null;
		//Create tax and special charges invoice lines and split invoice header if necessary
		generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader, false);
		
		// Non-settlement path: with no invoice produced, the customer's number, name and last
		// invoice date are added to the parent's not-invoiced log and its counter is incremented.
		if (generatedInvoices == null || generatedInvoices.isEmpty()) {
			addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers, invoiceHeader.getCustomer().getNumber() + ";" + invoiceHeader.getCustomer().getName() + ";"
					+ pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()), 3);
			getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
			return null;
		} else {
			// the first generated invoice is passed to the parent class
			// for further processing
			return generatedInvoices.get(0);
		}

	}

	private void createTaxSpecialandMinimumInvoiceLines(InvoiceParametersForCustomerDTO parameters, InvoiceHeaderAndLinesCreator ihc) throws ServerArchipelException {
		// True when either the TEXTILECONTROLLING or the BUDGETMGMTINVOICING module is present; it
		// is passed to tax line creation.
		boolean hasTextileControllingOrBudgetMgmtInvoicing = getSettingOrModule().hasModule(ABSModules.TEXTILECONTROLLING) || getSettingOrModule().hasModule(ABSModules.BUDGETMGMTINVOICING);
		ParametersCreateInvoice createInvParam = Main.getBean(ParametersCreateInvoice.class);
		// Default parameters are filled from this generator, then narrowed to the delivery notes
		// being invoiced.
		createInvParam.setDefaultParameters(this, parameters);		
		createInvParam.setDeliveryNote(parameters.getDeliveryNotes());		
		ihc.createTaxInvoiceLines(this, createInvParam, invoiceHeader,hasTextileControllingOrBudgetMgmtInvoicing);		
	}

	@Override
	protected void doGenerateInvoiceLines(Customer po) throws ServerArchipelException {
		// Sales lines come first; discount lines are skipped when the BILLINGTAB system setting is
		// 2, and postage/transport and handling lines always follow.
		InvoiceLineSales lineSales = Main.getBean(InvoiceLineSales.class);
		lineSales.doGenerateDirectLinesEU(invoiceHeader);
	
		
		if(getSettingOrModule().getIntSystemSetting("BILLINGTAB") != 2){
			InvoiceLineSalesOrderDiscount il = Main.getBean(InvoiceLineSalesOrderDiscount.class);
			il.doGenerateDirectLines(invoiceHeader);
		}
		
		InvoiceLineSalesOrderPostageTransportCost ilpost = Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
		ilpost.doGenerateDirectLines(invoiceHeader);
		
		InvoiceLineDirectSalesHandlingCharge ilhandling = Main.getBean(InvoiceLineDirectSalesHandlingCharge.class);
		ilhandling.doGenerateDirectLines(invoiceHeader);
				
	}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		// Start and end dates are both set to the global invoice date after the header is created.
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters ,getInvoiceEntities().getDirectInvoiceFrequency());
		// Set InvoiceType=CONSIGNMENT (=4)
		invoiceHeader.setInvoiceType(4);
		invoiceHeader.setEndDate(getGlobalParam().getInvoiceDate());
		invoiceHeader.setStartDate(getGlobalParam().getInvoiceDate());
		
		//DirectInvoicing : Load all special charges for this customer
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));

		//Load invoice comment		
		customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));

		//Create 1 InvoiceHeader object with SplitInvoices = 0
		customer.setSplitInvoices(0);
		
		// Has Route Information according to Delivery Note date
		ArrayList<PackingNote> deliveryNotes = parameters.getDeliveryNotes();
		// Route data comes only from the first delivery note whose delivery date equals the
		// invoice date; with no such note, or no route control on it, all three route fields are
		// cleared.
		Optional<PackingNote> pnOptional = deliveryNotes.stream().filter(t -> ABSDateUtils.compareSQLDates(t.getDeliveryDate(), getGlobalParam().getInvoiceDate()) == 0).findFirst();

		if (!pnOptional.isPresent()) {
			invoiceHeader.setRouteControl(null);
			invoiceHeader.setStop(null);
			invoiceHeader.setRouteStop(null);
		} else {
			RouteControl routeControl = pnOptional.get().getRouteControl();
			if (routeControl != null) {
				pdRouteControl.loadInfo(routeControl);
				invoiceHeader.setRouteControl(routeControl);
				
				// The stop is read from the first delivery note of the list, and its stop number
				// is loaded by the stop's ID.
				Stop stop = deliveryNotes.get(0).getStop();
				stop.setStopNumber(pdStop.getStopNumberForStopID(stop.getID()));
				
				invoiceHeader.setStop(stop);
				
				// The route stop carries only the route, loaded from the route control.
				RouteStop routeStop = new RouteStop();
				pdRoute.loadInfo(routeControl.getRoute());
				routeStop.setRoute(routeControl.getRoute());
				invoiceHeader.setRouteStop(routeStop);
				
			} else {
				invoiceHeader.setRouteControl(null);
				invoiceHeader.setStop(null);
				invoiceHeader.setRouteStop(null);
			}
		}

		// Collects every delivery note ID, points each packing note line at this header and
		// records the line IDs on its note. Notes with null or empty lines keep their existing
		// line ID list.
		ArrayList<Long> deliveryNotesIDs = new ArrayList<>();
		if (!deliveryNotes.isEmpty()) {
			Iterator<PackingNote> itDN = deliveryNotes.iterator();
			while (itDN.hasNext()) {
				PackingNote packingNote = itDN.next();
				deliveryNotesIDs.add(packingNote.getID());

				// Adding Delivery Note Line Ids
				List<?> pnlines = packingNote.getAllPackingNoteLines();
				if (pnlines != null && !pnlines.isEmpty()) {
					Iterator<?> itLines = pnlines.iterator();
					ArrayList<Long> pnlIdToAdd = new ArrayList<>();
					while (itLines.hasNext()) {
						PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
						pnLine.setInvoiceHeader(invoiceHeader);
						pnlIdToAdd.add(pnLine.getID());
					}
					packingNote.setPackingNoteLinesIds(pnlIdToAdd);
				}
			}
		}
		// These IDs are what the WORKORDERSFORSALES query filters by when it reads them through
		// getParam().
		parameters.setDeliveryNotesIDs(deliveryNotesIDs);
		parameters.setDirect(true);
		
		// Status from key "2"; the settlement path in saveInvoiceHeaderAndLines later replaces it
		// with key "1".
		invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("2")); 
		
		return invoiceHeader;
	}

	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		InvoiceParametersForCustomerDTO param = getParam();
		// Cost centers are loaded for the parameters' customer; sales lines are fetched by
		// delivery note IDs, with the emblem flag true only when that setting equals 1; other
		// names return null.
		switch (name) {
			case COSTCENTERS:
				return (List<?>) pdCostCenter.getInfoCollection(param.getCustomer().getID());
		case WORKORDERSFORSALES:
			return pdWorkOrderLine.getLinesToInvoiceForSalesOrder(param.getInvoiceBU(), param.getCustomer(),param.getDeliveryNotesIDs(),getSettingOrModule().getSettingEmblemsOnSalesNote() == 1, null);
			default:
				return null;
		}
	}

}
