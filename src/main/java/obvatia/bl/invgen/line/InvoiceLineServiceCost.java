/*
 * Builds service-cost invoice lines for one periodic invoice from the status-quo item rows in
 * circulation, priced either per customer or per product-list entry. doGeneratePeriodicalLines
 * decides whether to run, createSERVICE_COSTS_InvoiceLines sorts the product-list entries into
 * three groups, and one builder per group matches item rows to entries by product, size and
 * finishing method. Each match feeds a quantity into cost-center report rows, cost-center invoice
 * rows and per-process-business-unit activity rows through helper beans, whose process calls then
 * yield the billed quantity and amount. Matched rows are removed from the shared item list, so the
 * group run first claims a row and later groups never bill it again. Each line gets a subtype
 * number that tells max, LOG and COG quantities apart at customer or entry level, and
 * setAllRelatedInfo attaches the gathered rows to it.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.customer.IPDCustomerServiceCostsPrice;
import obvatia.dal.customer.IPDPlpcServiceCostsPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance each time this bean is requested, rather than
 * one shared singleton.
 */
@Service
@Scope("prototype")
public class InvoiceLineServiceCost extends AbstractInvoiceLineGenerator  {

	
		
	// 28 is the service cost invoice line type
	InvoiceLineServiceCost(){
		super(28, 0);
		
		
	}
	
	/**
	 * Looks up per-entry service cost prices; getActualPrice takes the entry ID, the invoice end
	 * date and 0 for the LOG price or 1 for the COG price, and its result is cast to
	 * PlpcServiceCostsPrice.
	 */
	private IPDPlpcServiceCostsPrice pdPLPCServiceCostsPrice;
	/**
	 * Looks up customer-level service cost prices with the customer ID, the invoice end date and
	 * the same 0 or 1 selector; callers turn a null result into the -999 no-price marker.
	 */
	private IPDCustomerServiceCostsPrice pdCustomerServiceCostsPrice;

	
	
	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader ) throws ServerArchipelException {
		
		// Without invoice line type 28 set up for this run, no service cost line is made at all.
		if(!custInvGen.isInvoiceLineTypeDefined( 28 ))
			return;	
		
		
		
		// All three must hold: the customer is flagged to be charged service costs, the
		// SERVICECOSTS module is present and the invoice type is 1.
		if( invoiceHeader.getCustomer().isChargeServiceCosts() 
		 && custInvGen.hasModule( ABSModules.SERVICECOSTS  ) 
		 && invoiceHeader.getInvoiceType() == 1  ){ 
						
			createSERVICE_COSTS_InvoiceLines(invoiceHeader);
			
		}
		
	}
		
	/**
	 * Reads the inputs for one invoice header, splits the product-list entries into groups and
	 * runs one builder per non-empty group.
	 */
	protected void createSERVICE_COSTS_InvoiceLines(InvoiceHeader invoiceHeader ) throws ServerArchipelException {
		
		// Product-list-per-customer entries for this customer, taken from custInvGen.
		ArrayList plpcLines = custInvGen.getInitialCollection(CustomerCollection.PLPC);
		
		// The rent invoice entities bean is stored in the customer parameters before the empty
		// checks below, so it is set even when no service cost line is produced.
		InvoiceLineRentInvoiceEntities iLR_InvoiceEntities = Main.getBean( InvoiceLineRentInvoiceEntities.class);
		InvoiceParametersForCustomerDTO param = custInvGen.getParam();
		param.setInvoiceLineRentInvoiceEntities( iLR_InvoiceEntities  );
		// Status-quo item rows in circulation; the builders remove every row they bill from this
		// list.
		ArrayList<DTOSQItemsInCirculation> sqItemLines = (ArrayList<DTOSQItemsInCirculation>)custInvGen.getInitialCollection(CustomerCollection.SQITEMSOTHERS);
		
		// Nothing can be billed without both entries and item rows, so either list being null or
		// empty ends the run.
		if (plpcLines == null || plpcLines.isEmpty() )
			return;
		
		if( sqItemLines == null || sqItemLines.isEmpty() )	
			return;


		// Level 2 marks this step; per-row details in the builders are logged at level 5.
		custInvGen.write_debugMessage(2, "Create SERVICE COSTS Invoice Lines" );
		
		// Index 0, 1 and 2 hold the PLPC-specific, customer max-quantity and customer
		// real-quantity groups; each may be null when no entry fell into it.
		ArrayList allArrays = getPLPClistsToProcess(plpcLines);
		
		ArrayList plpcSpecificLines = (ArrayList)allArrays.get(0);
		ArrayList plpcMaxQtyCustSpecificLines = (ArrayList)allArrays.get(1);
		ArrayList plpcRealQtyCustSpecificLines = (ArrayList)allArrays.get(2);
		
		
		// Order matters: PLPC-specific entries run first and remove the rows they match, then the
		// customer real-quantity group, then the max-quantity group, each seeing only rows still
		// left.
		if( plpcSpecificLines!= null &&  !plpcSpecificLines.isEmpty() )
			createInvoiceLinePLPCSpecific(invoiceHeader, sqItemLines, plpcSpecificLines);
		
		if( plpcRealQtyCustSpecificLines!= null &&  !plpcRealQtyCustSpecificLines.isEmpty() )
			createInvoiceLineRealQtyCustSpecific(invoiceHeader ,sqItemLines, plpcRealQtyCustSpecificLines);
		
		if(plpcMaxQtyCustSpecificLines != null &&  !plpcMaxQtyCustSpecificLines.isEmpty() )
			createInvoiceLineMaxQtyCustSpecific(invoiceHeader ,sqItemLines, plpcMaxQtyCustSpecificLines);
		
	}
	
	/**
	 * Bills the customer-level group charged on maximum quantity, using one customer price for
	 * every entry and producing a single line of subtype 2.
	 */
	private void createInvoiceLineMaxQtyCustSpecific(InvoiceHeader invoiceHeader, ArrayList<DTOSQItemsInCirculation> sqItemLines, ArrayList plpcMaxQtyCustSpecificLines) throws ServerArchipelException {
		
		
		// The insertOrUpdate calls on these beans receive the list to fill, and their process
		// calls later price that same list.
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
				
		
		Iterator it = plpcMaxQtyCustSpecificLines.iterator();
		
		// These lists live outside the entry loop, so they gather rows for every entry in the
		// group and all end up attached to the one invoice line.
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoicelineActivitiesPerProcBU = new ArrayList();
		
		// Price type 0 is read for the customer at the invoice end date; -999 marks that no price
		// exists and keeps the amount at 0 below.
		CustomerServiceCostsPrice customerServiceCostsPrice = (CustomerServiceCostsPrice)pdCustomerServiceCostsPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 0 );
		double price = ( customerServiceCostsPrice == null ) ? -999 : customerServiceCostsPrice.getPrice();
		
		// Overwritten for each entry with the result of processing every list gathered so far, so
		// the value from the last processed entry is the one billed.
		double billQuantity = 0;
		while( it.hasNext() ) {
			
			ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
			
			Iterator itLines = sqItemLines.iterator();
			
			while( itLines.hasNext() ) {
									
				DTOSQItemsInCirculation sqic = (DTOSQItemsInCirculation)itLines.next();
												
								
				// A row matches when product and finishing method IDs are equal and the size
				// definition is equal or the entry's size code is "*"; for example an entry for
				// product 10 with size "*" matches product 10 rows of any size that share its
				// finishing method.
				if( (plpc.getProduct().getID() == sqic.getProductID()
				  && ( plpc.getSizeDefinition().getID() == sqic.getSizeDefID() || "*".equals( plpc.getSizeDefinition().getCode() ) )
				  && plpc.getFinishingMethod().getID()  == sqic.getFinishingMethodID()) ){
					
					// For maximum-quantity billing the row's getMaxInv value is the billed
					// quantity.
					double crtMaxBilledQty = sqic.getMaxInv();
					
					// Level-5 trace of each matched row with its price, quantity, year and week.
					custInvGen.write_debugMessage(5, 
							"ProductID" + plpc.getProduct().getCode() 
							+ ", sizeDefID=" + plpc.getSizeDefinition().getCode()
							+ ", finMethID=" + plpc.getFinishingMethod().getCode()
							+ ", Price=" + price
							+ ", QTY=" + crtMaxBilledQty
							+ ", YEAR=" + sqic.getStatusQuoHeader().getYear()
							+ ", WEEK=" + sqic.getStatusQuoHeader().getWeek() );
									
					
					// The same quantity goes into all three lists, keyed by the row's cost center,
					// the year and week of its status-quo header, and its process business unit.
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, new CostCenter(sqic.getCostCenterID()), sqic.getStatusQuoHeader().getYear(),sqic.getStatusQuoHeader().getWeek(), crtMaxBilledQty, true);			
	                ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, new CostCenter(sqic.getCostCenterID()), crtMaxBilledQty, crtMaxBilledQty, false, true);
	                ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()), null, sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtMaxBilledQty, 0);
					
					// Removing through the iterator, not the list, lets the loop go on; the row
					// then cannot match a later entry or group.
					itLines.remove();
				}
			}
			
			// Processing runs only once some invoice row exists; decimals are the currency's
			// invoice decimals plus 2, e.g. 4 for a two-decimal currency, and the finishing
			// method's price factor is passed along.
			if( costCenterReportLines != null && ! costCenterInvoiceLines.isEmpty() ){
				
				billQuantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());			
				ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);
				
				// Activities per process business unit are priced here only when there are at
				// least two of them.
				if( invoicelineActivitiesPerProcBU.size() > 1 )
					ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);
				
			}
			
			// Removes the entry from the group list built by getPLPClistsToProcess, so that list
			// is empty once the loop ends.
			it.remove();
		}
		
		// Amount is billed quantity times price rounded to the currency decimals, e.g. quantity 12
		// at price 1.25 gives 15.00 for a two-decimal currency; it stays 0 when the price is -999.
		double amount = 0.0;
		if( price != -999 )
			amount = ABSNumberUtils.round( billQuantity * price, invoiceHeader.getCurrency().getInvoiceAmountDecimals() );
		
		
		
		InvoiceLine invLine = null;
		
		// One various-type line with code SERVICE COST carries the whole group and is booked to
		// the customer's default business unit.
		invLine = createVariousInvoiceLine( invoiceHeader,
				"SERVICE COST",
				getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage() ),
				billQuantity,
				0,
				0,
			  ABSNumberUtils.round( amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() ),
				0,
				invoiceHeader.getCustomer().getDefaultBU().getID(),
				"",
				0.00,0.00, 0, 0
				);
		
		// Subtype 2 marks the customer-level max-quantity line; the stored price is -999 when none
		// was found.
		invLine.setInvoiceLineSubType(2L);
		invLine.setPrice(price);
		
		// Links the gathered report, invoice and activity rows to the new line.
		setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU, invLine);
		
	}
	
	/**
	 * Bills the customer-level real-quantity group as two separate quantities, LOG and COG, each
	 * with its own customer price, giving at most one line of subtype 0 and one of subtype 1.
	 */
	private void createInvoiceLineRealQtyCustSpecific(InvoiceHeader invoiceHeader, ArrayList<DTOSQItemsInCirculation> sqItemLines, ArrayList plpcRealQtyCustSpecificLines) throws ServerArchipelException {
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
	    InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		
		Iterator it = plpcRealQtyCustSpecificLines.iterator();
		
		// Selector 0 gives the LOG price and 1 the COG price; either may be -999 on its own.
		CustomerServiceCostsPrice customerServiceCostsPrice_LOG = (CustomerServiceCostsPrice)pdCustomerServiceCostsPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 0 );
		double price_LOG = ( customerServiceCostsPrice_LOG == null ) ? -999 : customerServiceCostsPrice_LOG.getPrice();
		CustomerServiceCostsPrice customerServiceCostsPrice_COG = (CustomerServiceCostsPrice)pdCustomerServiceCostsPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 1 );
		double price_COG = ( customerServiceCostsPrice_COG == null ) ? -999 : customerServiceCostsPrice_COG.getPrice();

		// As in the max-quantity builder, both sets of lists span all entries of the group, so
		// each set ends on one line.
		ArrayList costCenterReportLines_LOG = new ArrayList();
		ArrayList costCenterInvoiceLines_LOG = new ArrayList();
		ArrayList invoicelineActivitiesPerProcBU_LOG = new ArrayList();
		
		ArrayList costCenterReportLines_COG = new ArrayList();
		ArrayList costCenterInvoiceLines_COG = new ArrayList();
		ArrayList invoicelineActivitiesPerProcBU_COG = new ArrayList();
		
		double billQuantity_LOG = 0.0;
		double billQuantity_COG = 0.0;
		
		while( it.hasNext() ) {
			
			ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
			
			Iterator itLines = sqItemLines.iterator();
			
			while( itLines.hasNext() ) {
									
				DTOSQItemsInCirculation sqic = (DTOSQItemsInCirculation)itLines.next();
												
								
				if( (plpc.getProduct().getID() == sqic.getProductID()
				  && ( plpc.getSizeDefinition().getID() == sqic.getSizeDefID() || "*".equals( plpc.getSizeDefinition().getCode() ) )
				  && plpc.getFinishingMethod().getID()  == sqic.getFinishingMethodID()) ){

					// The LOG quantity is the row's getQtyRentedPerPiece value.
					double crtLOGBilledQty = sqic.getQtyRentedPerPiece() ;
					
					custInvGen.write_debugMessage(5, 
							"ProductID" + plpc.getProduct().getCode() 
							+ ", sizeDefID=" + plpc.getSizeDefinition().getCode()
							+ ", finMethID=" + plpc.getFinishingMethod().getCode()
							+ ", Price=" + price_LOG
							+ ", LOG QTY=" + crtLOGBilledQty
							+ ", YEAR=" + sqic.getStatusQuoHeader().getYear()
							+ ", WEEK=" + sqic.getStatusQuoHeader().getWeek() );
					
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines_LOG, new CostCenter(sqic.getCostCenterID()), sqic.getStatusQuoHeader().getYear(),sqic.getStatusQuoHeader().getWeek(), crtLOGBilledQty, true);			
	                ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_LOG, new CostCenter(sqic.getCostCenterID()), crtLOGBilledQty, crtLOGBilledQty, false, true);
	                ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_LOG, new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()), null, sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtLOGBilledQty, 0);
									
					
					// Each matched row also adds its getCogCircInv value to the separate COG
					// lists, so one row feeds both lines.
					double crtCOGBilledQty = sqic.getCogCircInv() ;

					custInvGen.write_debugMessage(5, 
							"ProductID" + plpc.getProduct().getCode() 
							+ ", sizeDefID=" + plpc.getSizeDefinition().getCode()
							+ ", finMethID=" + plpc.getFinishingMethod().getCode()
							+ ", Price=" + price_COG
							+ ", COG QTY=" + crtCOGBilledQty
							+ ", YEAR=" + sqic.getStatusQuoHeader().getYear()
							+ ", WEEK=" + sqic.getStatusQuoHeader().getWeek() );
					
					
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines_COG, new CostCenter(sqic.getCostCenterID()), sqic.getStatusQuoHeader().getYear(),sqic.getStatusQuoHeader().getWeek(), crtCOGBilledQty, true);			
	                ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_COG, new CostCenter(sqic.getCostCenterID()), crtCOGBilledQty, crtCOGBilledQty, false, true);
	                ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_COG, new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()), null, sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtCOGBilledQty, 0);
				
	                
					itLines.remove();
				}
			}
			
			// billQuantity_LOG is overwritten with the total over all LOG rows gathered so far;
			// the COG block below does the same for billQuantity_COG.
			if( costCenterReportLines_LOG != null && ! costCenterInvoiceLines_LOG.isEmpty() ){
				
				billQuantity_LOG = ccrp.processCostCenterReport(costCenterReportLines_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());			
				ccil.processCostCenterInvoice(costCenterInvoiceLines_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);
	
				if( invoicelineActivitiesPerProcBU_LOG.size() > 1 )
					ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);
				
			}

			
			if( costCenterReportLines_COG != null && ! costCenterInvoiceLines_COG.isEmpty() ){
				
				billQuantity_COG = ccrp.processCostCenterReport(costCenterReportLines_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());			
				ccil.processCostCenterInvoice(costCenterInvoiceLines_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);
	
				if( invoicelineActivitiesPerProcBU_COG.size() > 1 )
					ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);
				
			}
			
			it.remove();
			
		}
		
		// A LOG line is made only when at least one LOG invoice row was gathered.
		if( costCenterReportLines_LOG != null && ! costCenterInvoiceLines_LOG.isEmpty() ){
			
			double amount = 0.0;
			if( price_LOG != -999 )
				amount = ABSNumberUtils.round( billQuantity_LOG * price_LOG, invoiceHeader.getCurrency().getInvoiceAmountDecimals() );
			
			// The LOG line uses the two-language description and the customer's default business
			// unit.
			InvoiceLine invLine = createVariousInvoiceLine( invoiceHeader,
				"SERVICE COST",
				getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage() ),
				billQuantity_LOG,
				0,
				0,
			  ABSNumberUtils.round( amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() ),
				0,
				invoiceHeader.getCustomer().getDefaultBU().getID(),
				"",
				0.00,0.00, 0, 0
				);
		
			
			// Subtype 0 marks the customer-level LOG line.
			invLine.setInvoiceLineSubType(0L);
			invLine.setPrice(price_LOG);
			
			setAllRelatedInfo(costCenterReportLines_LOG, costCenterInvoiceLines_LOG, invoicelineActivitiesPerProcBU_LOG, invLine);
			
		}
		
		// A COG line is made only when at least one COG invoice row was gathered.
		if( costCenterReportLines_COG != null && ! costCenterInvoiceLines_COG.isEmpty() ){
			
			double amount = 0.0;
			if( price_COG != -999 )
				amount = ABSNumberUtils.round( billQuantity_COG * price_COG, invoiceHeader.getCurrency().getInvoiceAmountDecimals() );
			
			InvoiceLine invLine = null;
						
			// The COG line's description is built from the invoice line type 28 entity as well as
			// the two languages.
			invLine = createVariousInvoiceLine( invoiceHeader,
				"SERVICE COST",
				getInvLineDescription( custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(28)), invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage() ),
				billQuantity_COG,
				0,
				0,
				ABSNumberUtils.round( amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() ),
				0,
				invoiceHeader.getCustomer().getDefaultBU().getID(),
				"",
				0.00,0.00, 0, 0
				);
			

			// Subtype 1 marks the customer-level COG line.
			invLine.setInvoiceLineSubType(1L);
			invLine.setPrice(price_COG);
			
			setAllRelatedInfo(costCenterReportLines_COG, costCenterInvoiceLines_COG, invoicelineActivitiesPerProcBU_COG, invLine);
			
		}
				
	}

	/**
	 * Bills each entry that carries its own service cost prices; lists, prices and lines are made
	 * fresh per entry, so each entry yields its own product lines.
	 */
	private void createInvoiceLinePLPCSpecific(InvoiceHeader invoiceHeader, ArrayList<DTOSQItemsInCirculation> sqItemLines, ArrayList plpcSpecificLines) throws ServerArchipelException {
			
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
	    InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);

		Iterator it = plpcSpecificLines.iterator();
		
		while( it.hasNext() ) {
		
			ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
						
			ArrayList costCenterReportLines_MAX = new ArrayList();
			ArrayList costCenterInvoiceLines_MAX = new ArrayList();
			
			ArrayList costCenterReportLines_LOG = new ArrayList();
			ArrayList costCenterInvoiceLines_LOG = new ArrayList();
			
			ArrayList costCenterReportLines_COG = new ArrayList();
			ArrayList costCenterInvoiceLines_COG = new ArrayList();
			
			ArrayList invoicelineActivitiesPerProcBU_LOG = new ArrayList();
			ArrayList invoicelineActivitiesPerProcBU_COG = new ArrayList();
			ArrayList invoicelineActivitiesPerProcBU_MAX = new ArrayList();
			
		
			// Prices come from the entry's own price table by entry ID: 0 for LOG and 1 for COG,
			// -999 when absent.
			PlpcServiceCostsPrice plplcServiceCostsPrice_LOG = (PlpcServiceCostsPrice) pdPLPCServiceCostsPrice.getActualPrice(plpc.getID(), invoiceHeader.getEndDate (), 0 );
			
			double price_LOG = ( plplcServiceCostsPrice_LOG == null ) ? -999 : plplcServiceCostsPrice_LOG.getPrice();
		    
			PlpcServiceCostsPrice plplcServiceCostsPrice_COG = (PlpcServiceCostsPrice) pdPLPCServiceCostsPrice.getActualPrice(plpc.getID(), invoiceHeader.getEndDate (), 1 );
			
			double price_COG = ( plplcServiceCostsPrice_COG == null ) ? -999 : plplcServiceCostsPrice_COG.getPrice();
		   	
		   
			
			Iterator itLines = sqItemLines.iterator();
			
			while( itLines.hasNext() ) {
				
					
				DTOSQItemsInCirculation sqic = (DTOSQItemsInCirculation)itLines.next();
								
								
				if( (plpc.getProduct().getID() == sqic.getProductID()
				  					
				  && ( plpc.getSizeDefinition().getID() == sqic.getSizeDefID() || "*".equals( plpc.getSizeDefinition().getCode() ) )
				  
				  
				  && plpc.getFinishingMethod().getID()  == sqic.getFinishingMethodID()) ){
					// Value 1 bills the maximum quantity and any other value bills the LOG and COG
					// quantities; the choice is the same for every row of one entry, so an entry
					// yields either a MAX line or LOG and COG lines.
					boolean isMaxQty = ( plpc.getChargeServiceCostsFor() == 1 );
					
					if( isMaxQty ) {
												
						// Maximum quantity is priced with the LOG price, as no separate max price
						// is looked up.
						double crtMaxBilledQty = sqic.getMaxInv();
						
						custInvGen.write_debugMessage(5, 
								"ProductID" + plpc.getProduct().getCode() 
								+ ", sizeDefID=" + plpc.getSizeDefinition().getCode()
								+ ", finMethID=" + plpc.getFinishingMethod().getCode()
								+ ", Price=" + price_LOG
								+ ", QTY=" + crtMaxBilledQty
								+ ", YEAR=" + sqic.getStatusQuoHeader().getYear()
								+ ", WEEK=" + sqic.getStatusQuoHeader().getWeek() );
						
						
						
						
						ccrp.insertOrUpdateCostCenterReport(costCenterReportLines_MAX, new CostCenter(sqic.getCostCenterID()), sqic.getStatusQuoHeader().getYear(),sqic.getStatusQuoHeader().getWeek(), crtMaxBilledQty, true);			
		                ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_MAX, new CostCenter(sqic.getCostCenterID()), crtMaxBilledQty, crtMaxBilledQty, false, true);
		                ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_MAX, new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()), null, sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtMaxBilledQty, 0);
						
						
					}
					else{
						
						
						// Non-max entries feed the LOG lists with getQtyRentedPerPiece and, below,
						// the COG lists with getCogCircInv from the same row.
						double crtLOGBilledQty = sqic.getQtyRentedPerPiece() ;
						
						custInvGen.write_debugMessage(5, 
								"ProductID" + plpc.getProduct().getCode() 
								+ ", sizeDefID=" + plpc.getSizeDefinition().getCode()
								+ ", finMethID=" + plpc.getFinishingMethod().getCode()
								+ ", Price=" + price_LOG
								+ ", LOG QTY=" + crtLOGBilledQty
								+ ", YEAR=" + sqic.getStatusQuoHeader().getYear()
								+ ", WEEK=" + sqic.getStatusQuoHeader().getWeek() );
						
						
						ccrp.insertOrUpdateCostCenterReport(costCenterReportLines_LOG, new CostCenter(sqic.getCostCenterID()), sqic.getStatusQuoHeader().getYear(),sqic.getStatusQuoHeader().getWeek(), crtLOGBilledQty, true);			
		                ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_LOG, new CostCenter(sqic.getCostCenterID()), crtLOGBilledQty, crtLOGBilledQty, false, true);
		                ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_LOG, new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()), null, sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtLOGBilledQty, 0);
												
						
						
						double crtCOGBilledQty = sqic.getCogCircInv() ;

						custInvGen.write_debugMessage(5, 
								"ProductID" + plpc.getProduct().getCode() 
								+ ", sizeDefID=" + plpc.getSizeDefinition().getCode()
								+ ", finMethID=" + plpc.getFinishingMethod().getCode()
								+ ", Price=" + price_COG
								+ ", COG QTY=" + crtCOGBilledQty
								+ ", YEAR=" + sqic.getStatusQuoHeader().getYear()
								+ ", WEEK=" + sqic.getStatusQuoHeader().getWeek() );
						
						
						ccrp.insertOrUpdateCostCenterReport(costCenterReportLines_COG, new CostCenter(sqic.getCostCenterID()), sqic.getStatusQuoHeader().getYear(),sqic.getStatusQuoHeader().getWeek(), crtCOGBilledQty, true);			
		                ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines_COG, new CostCenter(sqic.getCostCenterID()), crtCOGBilledQty, crtCOGBilledQty, false, true);
		                ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_COG, new BusinessUnit(sqic.getStatusQuoHeader().getProcessBusinessUnitID()), null, sqic.getStatusQuoHeader().getYear(), sqic.getStatusQuoHeader().getWeek(), crtCOGBilledQty, 0);
						
					}
					itLines.remove();
				}
					
						
			}
	
			// Here notRoundedAmount comes from processCostCenterInvoice and stays 0 when the price
			// is -999; activities are processed whatever their count.
			if( costCenterReportLines_MAX != null && ! costCenterInvoiceLines_MAX.isEmpty() ){
				
				double billQuantity = ccrp.processCostCenterReport(costCenterReportLines_MAX, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());			
				double notRoundedAmount = 0;
				if( price_LOG != -999 ) {
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines_MAX, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);	
				}
				ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_MAX, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);
				
				
				
				InvoiceLineProduct invLine = null;
				
				// The product line copies the entry's product, size, finishing method, custom code
				// and description, billing and soil-count methods, and books to the entry's
				// process business unit.
				invLine = createProductInvoiceLine( invoiceHeader,
						plpc.getProduct(),
						plpc.getSizeDefinition(),
						plpc.getFinishingMethod(),						
						plpc.getCustomCode(),
						plpc.getCustomDescription(),
						plpc.getBillingMethod(),
						plpc.getSoilCountMethod(),
						price_LOG,
						0,
						billQuantity,
						0, 
						0L,										
						notRoundedAmount,
						plpc.getProcessBU_ID(),
						0,
					    "",
					    null,
					    0,0.00 );
							
				// Subtype 5 marks the entry-level max-quantity line.
				invLine.setInvoiceLineSubType(5L);
			
				setAllRelatedInfo(costCenterReportLines_MAX, costCenterInvoiceLines_MAX, invoicelineActivitiesPerProcBU_MAX, invLine);
				
			}
	
			
			if( costCenterReportLines_LOG != null && ! costCenterInvoiceLines_LOG.isEmpty() ){
				
				// Same steps as the max block, on the LOG lists with the LOG price.
				double billQuantity = ccrp.processCostCenterReport(costCenterReportLines_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());			
				double notRoundedAmount = 0;
				if( price_LOG != -999 ) {
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);	
				}
				ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_LOG, price_LOG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);
				

				
				
				InvoiceLineProduct invLine = null;
				
				invLine = createProductInvoiceLine( invoiceHeader,
						plpc.getProduct(),
						plpc.getSizeDefinition(),
						plpc.getFinishingMethod(),						
						plpc.getCustomCode(),
						plpc.getCustomDescription(),
						plpc.getBillingMethod(),
						plpc.getSoilCountMethod(),
						price_LOG,
						0,
						billQuantity,
						0, 
						0L,										
						notRoundedAmount,
						plpc.getProcessBU_ID(),
						0,
					    "",
					    null,
					    0,0.00 );
							
				// Subtype 3 marks the entry-level LOG line.
				invLine.setInvoiceLineSubType(3L);
				
				setAllRelatedInfo(costCenterReportLines_LOG, costCenterInvoiceLines_LOG, invoicelineActivitiesPerProcBU_LOG, invLine);
				
			}
	
			if( costCenterReportLines_COG != null && ! costCenterInvoiceLines_COG.isEmpty() ){
				
				// Same steps again on the COG lists, with the COG price deciding whether an amount
				// is computed.
				double billQuantity = ccrp.processCostCenterReport(costCenterReportLines_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());			
				double notRoundedAmount = 0;
				if( price_COG != -999 ) {
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);
				}
				ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_COG, price_COG, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);
				
				InvoiceLineProduct invLine = null;
				
				invLine = createProductInvoiceLine( invoiceHeader,
						plpc.getProduct(),
						plpc.getSizeDefinition(),
						plpc.getFinishingMethod(),						
						plpc.getCustomCode(),
						plpc.getCustomDescription(),
						plpc.getBillingMethod(),
						plpc.getSoilCountMethod(),
						price_COG,
						0,
						billQuantity,
						0, 
						0L,										
						notRoundedAmount,
						plpc.getProcessBU_ID(),
						0,
						"",
					    null,
					    0,0.00 );
							
				// Subtype 4 marks the entry-level COG line.
				invLine.setInvoiceLineSubType(4L);
			
				setAllRelatedInfo(costCenterReportLines_COG, costCenterInvoiceLines_COG, invoicelineActivitiesPerProcBU_COG, invLine);
				
			}
	
			// Removing the entry empties the group list as the loop goes.
			it.remove();
	
		}	 
	}

	// Returns the lists in the order: plpc specific, customer max qty, customer real qty
	private ArrayList getPLPClistsToProcess(ArrayList plpcLines) {

		 // Null input returns null instead of a list of three groups.
		 if(plpcLines == null)
			 return null;
		 
		 // Each group list stays null until its first entry, so the caller must test for null as
		 // well as for empty.
		 ArrayList allArrays = new ArrayList();
		 ArrayList plpcMaxQtyCustSpecificLines = null;
		 ArrayList plpcRealQtyCustSpecificLines = null;
		 ArrayList plpcSpecificLines = null;
		
		
		
		Iterator it = plpcLines.iterator();
		
		while( it.hasNext() ) {
			 
			 ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
			 
			 // Only entries whose product has merchandise type 2 and whose billing method is 3
			 // take part; all others are skipped.
			 if(plpc.getProduct().getTypeOfMerchandise() != 2
					 || plpc.getBillingMethod() != 3)
				 continue;
			 
			 // Charge mode 1 puts the entry in a customer-level group chosen by
			 // chargeServiceCostsFor: 0 for real quantity, 1 for max quantity; any other value
			 // drops the entry.
			 if( plpc.getChargeServiceCosts() == 1 ) {
			 
				 
				 if( plpc.getChargeServiceCostsFor() == 0 ) {
					 
					 if( plpcRealQtyCustSpecificLines == null) 
						 plpcRealQtyCustSpecificLines = new ArrayList();
					 
					 plpcRealQtyCustSpecificLines.add(plpc);
					 
				 }
				 else if( plpc.getChargeServiceCostsFor() == 1 ) {
					 
					 if( plpcMaxQtyCustSpecificLines == null)
						 plpcMaxQtyCustSpecificLines = new ArrayList();
									 
					
					 plpcMaxQtyCustSpecificLines.add(plpc);
					 
				 }
				 
			 }
			 else if( plpc.getChargeServiceCosts() == 2 ) {
				 
				 if( plpcSpecificLines == null)
					 plpcSpecificLines = new ArrayList();
				 
				 plpcSpecificLines.add(plpc);
				 
			 }
					
		}
		 
		 // The add order fixes the indexes that createSERVICE_COSTS_InvoiceLines reads.
		 allArrays.add(plpcSpecificLines);
		 allArrays.add(plpcMaxQtyCustSpecificLines);
		 allArrays.add(plpcRealQtyCustSpecificLines);
		
		 
		 return allArrays;
	}


	
	
	
}
