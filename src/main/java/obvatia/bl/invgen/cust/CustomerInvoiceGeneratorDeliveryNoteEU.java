/*
 * Builds direct invoices from delivery notes. The header takes the direct invoice frequency, uses
 * the global invoice date as both start and end, takes its route data from the note when there is
 * exactly one, and gets the status keyed "2". Lines come from periodical rent (only with the BDE
 * module and a customer that direct-invoices deliveries), wash, two weighing passes and, with the
 * TRADE module, sales, discount, postage and handling lines. collect supplies the data behind each
 * collection name. Saving splits the invoice and keeps the first result, and endOperations exports
 * a numbered invoice afterwards.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.SQMaxItemInCirculation;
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
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * genereaza liniile de pe factura pornind de la notele de livrare.
 * 
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorDeliveryNoteEU extends AbstractCustomerInvoiceGenerator<Customer> {

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		// createAndSplitInvoice can return several invoices; only the first is returned, and null
		// or empty results fall through to the not-invoiced branch.
		ArrayList<InvoiceHeader> generatedInvoices = null;
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);		
		
		if(invoiceHeader.getInvoiceLines()!=null && invoiceHeader.getInvoiceLines().size()!=0) {
			generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader, false);
		}
		if(generatedInvoices!=null && !generatedInvoices.isEmpty())
			return generatedInvoices.get(0);
		else{
			// Logs "number;name;last invoice date" at level 3 and counts the customer as not
			// invoiced; returning null tells the caller nothing was saved.
			addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers, invoiceHeader.getCustomer().getNumber()+";" + invoiceHeader.getCustomer().getName() + ";" + pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()),3);
			getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
			return null;
		}		
	}
	
	@Override
	protected void doGenerateInvoiceLines(Customer po) throws ServerArchipelException {
		
		if(getSettingOrModule().hasModule(ABSModules.BDE) && invoiceHeader.getCustomer().isDirectInvDeliveries()){
			AbstractInvoiceLineRentGenerator l1 = Main.getBean(InvoiceLineRentPeriodical.class);
			ArrayList<Date> helperDates = new ArrayList<>();
			// The helper dates hold a single date, the last day of the invoice's week. They are
			// set on the shared entities before the rent generator runs, which happens in the next
			// step.
			helperDates.add(ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
			getInvoiceEntities().setHelperDates(helperDates);

			l1.doGeneratePeriodicalLines(invoiceHeader);
		}
		
		InvoiceLineWashGenerator ilWash = Main.getBean(InvoiceLineWashGenerator.class);
		ilWash.doGenerateWashPeriodicalLines(invoiceHeader);
		
		InvoiceLineSoilClean_Weighing ilClean = 
			Main.getBean(InvoiceLineSoilClean_Weighing.class);
		// The weighing generator runs twice, first with flag false and then with flag true, each
		// time on a bean fetched again from Main.getBean.
		ilClean.doGeneratePeriodicalLines(invoiceHeader, false);
		
		InvoiceLineSoilClean_Weighing ilSoil = 
			Main.getBean(InvoiceLineSoilClean_Weighing.class);
		ilSoil.doGeneratePeriodicalLines(invoiceHeader, true);
		
		// Trade lines are added in a fixed order: sales lines first, then order discount,
		// postage/transport cost and handling charge.
		if(getSettingOrModule().hasModule(ABSModules.TRADE)){
			InvoiceLineSales invoiceLineSales = Main.getBean(InvoiceLineSales.class);
			invoiceLineSales.doGenerateDirectLinesEU(invoiceHeader);
			
			InvoiceLineSalesOrderDiscount ilDisc = Main.getBean(InvoiceLineSalesOrderDiscount.class);
			ilDisc.doGenerateDirectLines(invoiceHeader);
			
			InvoiceLineSalesOrderPostageTransportCost ilt = Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
			ilt.doGenerateDirectLines(invoiceHeader);
			
			InvoiceLineDirectSalesHandlingCharge ilhandling = Main.getBean(InvoiceLineDirectSalesHandlingCharge.class);
			ilhandling.doGenerateDirectLines(invoiceHeader);
		}
	}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, getInvoiceEntities().getDirectInvoiceFrequency());
		// Start and end both take the global invoice date, so the header covers a single day.
		invoiceHeader.setEndDate(getGlobalParam().getInvoiceDate());
		invoiceHeader.setInvoiceType(1);
				
		invoiceHeader.setStartDate(getGlobalParam().getInvoiceDate());
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
		customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
		customer.setSplitInvoices(0);
		
		// The first cost center in the collection becomes the default; when the list is null or
		// empty the header's cost center is set to null.
		ArrayList<CostCenter> costCenters = (ArrayList<CostCenter>)getInitialCollection(CustomerCollection.COSTCENTERS);
		CostCenter defaultCostCenter = null;
		if(costCenters!=null && !costCenters.isEmpty())
			defaultCostCenter = costCenters.get(0);
		invoiceHeader.setCostCenter(defaultCostCenter);
		
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
		customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
		
		//daca sunt mai multe note de livrare atunci invoiceHeader are route, route stop, stop nule
		//altfel raman cu datele de pe prima nota de livrare
		ArrayList<PackingNote> deliveryNotes = parameters.getDeliveryNotes();
		// The list must hold at least one note, because the single-note branch reads get(0) and
		// throws IndexOutOfBoundsException on an empty list.
		if(deliveryNotes.size()>1){
			invoiceHeader.setRouteControl(null);
			invoiceHeader.setStop(null);
			invoiceHeader.setRouteStop(null);
		}
		else{
			RouteControl routeControl = deliveryNotes.get(0).getRouteControl();
			Stop stop = deliveryNotes.get(0).getStop();
			invoiceHeader.setRouteControl(routeControl);
			if(routeControl!=null){
				// The new RouteStop carries only the route taken from the note's route control.
				RouteStop routeStop = new RouteStop();
				routeStop.setRoute(routeControl.getRoute());
				
				invoiceHeader.setStop(stop);
				invoiceHeader.setRouteStop(routeStop);
			}
			else{
				// Without a route control the stop is cleared too, even when the note has one.
				invoiceHeader.setStop(null);
				invoiceHeader.setRouteStop(null);
			}
		}
		
		invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("2"));
		return invoiceHeader;
	}

	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		InvoiceParametersForCustomerDTO param = getParam();
		
		switch (name) {
			case SALES_CREDIT_NOTELINES: 
				// Emblems on sales notes are requested only when that setting equals 1; the -1L
				// and null arguments are passed as they stand.
				return pdWorkOrderLine.getLinesToInvoiceForSalesOrder(param.getInvoiceBU(), param.getCustomer(),-1L, getSettingOrModule().getSettingEmblemsOnSalesNote()==1, null,
						null, null);
			
			case COSTCENTERS: return pdCostCenter.getInfoCollection(param.getCustomer().getID());
			case COSTCENTERGROUPS: return pdCostCenterGroup.getInfoCollection(param.getCustomer().getID());
			case WEIGHINGCATEGORYPERCUSTOMER: 
				return pdWeighingCategoryPerCustomer.getWCPCToInvoice(param.getCustomer(), getGlobalParam().getInvoiceDate());
			case DELIVERYNOTE: 
				return pdPackingNote.getNotInvoicedNotes(param.getDeliveryNotesExcludingTrade());
			case PLPC:
				ArrayList<ProductListPerCustomer> plpcs = pdProductListPerCustomer.getPLPCToInvoice(param.getCustomer(), getGlobalParam().getInvoiceDate(), invoiceEntities.getPlantLanguage().getID());
				// The product lists are sorted with ComparatorPLPC before they are returned.
				Collections.sort(plpcs, new ComparatorPLPC());
				return plpcs;
			case SQMAX:
				// The default period runs from the first to the last day of the invoice's week and
				// is narrowed below by the previous invoice; this case reads invoiceHeader, so the
				// header must already exist.
				Date firstDayOfBillingPeriod = ABSDateUtils.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate());
				Date lastDayOffBillingPeriod = ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate());
				InvoiceHeader previousIH = pdInvoiceHeader.getPreviousDirectOrPeriodicalInvoice(param.getCustomer().getID(), invoiceHeader.getInvoiceDate());
				if(previousIH!=null){
						// For example, if the previous invoice is recurring with an end date in
						// week 10, the period starts on the first day of week 11 and ends on the
						// last day of the current invoice's week.
						if(previousIH.getInvoiceFrequency().getID()!=0L){
							//daca ultima factura este o factura recurenta, se incepe cu saptamana urmatoare sfarsitului ei
							firstDayOfBillingPeriod = ABSDateUtils.getDatePlusDays(ABSDateUtils.getDateFirstDayOfWeek(previousIH.getEndDate()),7);						
						}
						else if(previousIH.getInvoiceFrequency().getID()==0L){ 
							//ultima factura e directa: in aceeasi saptamana se factureaza doar adaugarile
							int previousInvoiceYear = ABSDateUtils.getYearNumberOfWeek(previousIH.getInvoiceDate());
							// With a direct previous invoice in week 10 and the current one in
							// week 12 of the same year, the start becomes the first day of week
							// 11. If both fall in the same week, the dates stay and only additions
							// are billed.
							int previousInvoiceWeek = ABSDateUtils.getWeekNumber(previousIH.getInvoiceDate());
							
							int crtInvoiceYear = ABSDateUtils.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
							int crtInvoiceWeek = ABSDateUtils.getWeekNumber(invoiceHeader.getInvoiceDate());
							
							if(previousInvoiceYear==crtInvoiceYear && previousInvoiceWeek==crtInvoiceWeek){
								getInvoiceEntities().setBillJustAdditionsForBDEMaxSQ(true);
							}
							else if(previousInvoiceYear<crtInvoiceYear || (previousInvoiceYear==crtInvoiceYear && previousInvoiceWeek<crtInvoiceWeek))
								firstDayOfBillingPeriod = ABSDateUtils.getDatePlusDays(ABSDateUtils.getDateFirstDayOfWeek(previousIH.getInvoiceDate()),7);
						}
				}
				ArrayList<SQMaxItemInCirculation> sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceBusinessUnit().getID(), firstDayOfBillingPeriod, lastDayOffBillingPeriod);				
				// Logs the line count and the period actually used, which helps when checking how
				// the start date was chosen.
				write_debugMessage(1,"Number of SQMaxItemInCirculation Lines=" +sqMaxItemLines.size() +" between  " + firstDayOfBillingPeriod +", " +lastDayOffBillingPeriod );
			return sqMaxItemLines;
		}
		
		// Any collection name without a case gets null.
		return null;
	}
	
	protected void endOperations() throws ServerArchipelException{
		// Only an invoice that has been given a number (greater than 0) is exported; of the
		// returned headers, only the first is passed to the export call.
		if(invoiceHeader.getInvoiceNumber()>0L){
			List<InvoiceHeader> ihList = pdInvoiceHeader.getExportResendPostingToAxapta(invoiceHeader.getID());
			if(ihList!=null && !ihList.isEmpty()){
				pdInvoiceHeader.export_AxaptaDK(ihList.get(0));				
			}
		}
	}

	/**
	 * Nothing is written back for processed collections in this generator.
	 */
	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
		
	}

	@Override
	protected void resetInvoiceEntities() {}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {}

}
