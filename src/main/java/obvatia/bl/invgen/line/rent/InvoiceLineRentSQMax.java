/*
 * Builds rent invoice lines for one customer product-list entry from the customer's SQMAX
 * collection of status-quo items. It first works out a week window from the invoice frequency, the
 * cut-off date and the BDE module. It then keeps the items that fall in that window and match the
 * entry's product, size and finishing method. Chargeable quantities are grouped per price and
 * rent-stop quantities go into free-of-charge lists, and matched items are dropped from the
 * collection. Quantities already billed for the last week are then subtracted, and one line is
 * created per price plus one subtype 45 line for the free quantities.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineActivityProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineRentSQMax extends AbstractInvoiceLineGenerator {

	/**
	 * Passes the invoice line type and subtype to the base generator.
	 */
	InvoiceLineRentSQMax(int invoiceLineType, int invoiceLineSubType){
		super(invoiceLineType, invoiceLineSubType);
	}
	
	/**
	 * Defaults to line type 1 with subtype 0.
	 */
	InvoiceLineRentSQMax(){
		this(1, 0);
	}
	
	/**
	 * Matched items are removed from the shared SQMAX collection, so a later call for another
	 * product-list entry only sees what is left. Entries in alreadyBilledQtyPerWeek are consumed
	 * (removed) when they are matched against a cost center.
	 */
	public void createRENTInvoiceLinesFromSQMaxItem(InvoiceHeader invoiceHeader,ArrayList alreadyBilledQtyPerWeek, ProductListPerCustomer plpc, InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) throws ServerArchipelException {
		
		// The discount is applied to every per-price line, unless net prices are shown on the
		// invoice, in which case it is folded into the price and then set to 0.
		double discount = plpc.getCurrentDiscountValue(2);
		//hash tables per price: the same item can be charged at different prices within the period
		HashMap costCenterReportLinesPerPrice=new HashMap();
		HashMap costCenterInvoiceLinesPerPrice=new HashMap();
		
		//items with rent stop go directly on the invoice with price=0
		ArrayList costCenterReportLinesFreeOfCharge=new ArrayList();
		ArrayList costCenterInvoiceLinesFreeOfCharge=new ArrayList();
		//create activities with 0 qty for a process. This should appear on the invoice report even when the washing stopped.
		HashMap invoicelineActivitiesFreeOfChargePerProcBU= new HashMap();	 
		
		// Each call fetches its own instance; the only table it fills here holds the
		// free-of-charge activities per processing business unit.
		InvoiceLineActivityProcess ila=Main.getBean(InvoiceLineActivityProcess.class);
		int maxYear=0;
		int maxWeek=0;
		
		int startYear = 0;
		int startWeek=0;
		
		// For frequency 0 without direct invoicing of all services, only maxYear/maxWeek are set,
		// and startYear/startWeek stay 0. The item loop applies no week filter in this case, so
		// every matching item is taken.
		if (invoiceHeader.getInvoiceFrequency().getID() == 0L &&  !this.custInvGen.getInvoiceEntities().isDirectInvoiceAllServices()) {
			//monthly customer: use the Year/Week of the invoice date
			maxYear=ABSDateUtils.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
			maxWeek=ABSDateUtils.getWeekNumber(invoiceHeader.getInvoiceDate());

			
			custInvGen.write_debugMessage(3, "process SQMaxItemInCirculation: for year/week="+maxYear+"/"+maxWeek);
			
		}else {
			
			// The window starts the day after the cut-off date. For example, a cut-off on a Sunday
			// makes the start date the next Monday, whose week-based year and week number become
			// the start week.
			Date startDate=ABSDateUtils.getDatePlusDays(iLR_InvoiceEntities.getCutOffDate(plpc,custInvGen, invoiceHeader) , 1);
			
			startYear = ABSDateUtils.getYearNumberOfWeek(startDate);
			startWeek = ABSDateUtils.getWeekNumber(startDate);
			
			custInvGen.write_debugMessage(3, "process SQMaxItemInCirculation: start date="+startDate+", start year="+startYear+", start week="+startWeek);
		
			java.sql.Date lastDateFromWeekBeforeEndDate=null;
			
			boolean hasBDE = settingsAndModules.hasModule(ABSModules.BDE);
			// This path applies only with the BDE module, when no next period start date is set
			// and the inventory billing type is 0 or 1; every other case ends at the last end of
			// week before the invoice end date.
			if (hasBDE && invoiceHeader.getNextPeriodStartDate()==null && (plpc.getInventoryBillingType() == 1 || plpc.getInventoryBillingType() == 0)){
				
				//previousIH could be null in case of the first invoice.
				//if the previous IH ended on or after Thursday in the start week, that week was already covered by it.
				InvoiceHeader previousIH=invoiceEntities.getPreviousIH();
				// Only the week numbers are compared, not the years. When they match and the
				// previous period ended on Thursday or later, the start week moves forward by one
				// so that the week is not charged twice.
				if (previousIH!=null && previousIH.getEndDate()!=null && ABSDateUtils.getABSDayOfWeek(previousIH.getEndDate()) >= ABSDateUtils.fromJavaToABSDayOfWeek(Calendar.THURSDAY) && ABSDateUtils.getWeekNumber(startDate)==ABSDateUtils.getWeekNumber(previousIH.getEndDate())){
					startWeek=startWeek+1;
				}
				
				// An end date on Thursday or later keeps the end date itself, so the current
				// week's status quo is counted. An earlier day falls back to the previous end of
				// week.
				if (ABSDateUtils.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSDateUtils.fromJavaToABSDayOfWeek(Calendar.THURSDAY)){
					//the closing date is on or after Thursday, so the current week report must be included in this IH.
					lastDateFromWeekBeforeEndDate=invoiceHeader.getEndDate();				
				}else{
									
					lastDateFromWeekBeforeEndDate=ABSDateUtils.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
				}
			}else{
				lastDateFromWeekBeforeEndDate=ABSDateUtils.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate()); 
			}

			
			// maxYear/maxWeek are read again later, both to select the single status-quo week for
			// frequency 115 or monthly prices and to find the report lines from which already
			// billed quantities are subtracted.
			maxYear=ABSDateUtils.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
			maxWeek=ABSDateUtils.getWeekNumber(lastDateFromWeekBeforeEndDate);
		}
		
		
		
		ArrayList<SQMaxItemInCirculation> sqLines= (ArrayList<SQMaxItemInCirculation>)custInvGen.getInitialCollection(CustomerCollection.SQMAX);
		if(sqLines==null)return;
		Iterator it=sqLines.iterator();

		while(it.hasNext()){

			SQMaxItemInCirculation sqMaxItemInCirculation=(SQMaxItemInCirculation)it.next();
		
			boolean dateOk = true;

			//monthly customers without direct invoicing of all services take every item
			if(invoiceHeader.getInvoiceFrequency().getID() != 0L ||  this.custInvGen.getInvoiceEntities().isDirectInvoiceAllServices()) {
				// Frequency 115 and monthly-price frequencies take only the status quo of week
				// maxYear/maxWeek. Every other frequency takes the range from the start week to
				// the entry's inactive week.
				if (invoiceHeader.getInvoiceFrequency().getID() != 115L && !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())){

					// The lower bound compares (year, week) lexicographically. For example, with
					// start 2023/50, an item at 2024/2 passes on the year, and an item at 2023/49
					// fails.
					dateOk = (startYear < sqMaxItemInCirculation.getStatusQuoHeader().getYear()) || ((startYear == sqMaxItemInCirculation.getStatusQuoHeader().getYear()) && 
							(startWeek <= sqMaxItemInCirculation.getStatusQuoHeader().getWeek()));

					//check also rent date start and inactive
					int startYearPLPC = ABSDateUtils.getYearNumberOfWeek(plpc.getDateActive());
					int startWeekPLPC=ABSDateUtils.getWeekNumber(plpc.getDateActive());

					int endYearPLPC = ABSDateUtils.getYearNumberOfWeek(plpc.getDateInactive());
					int endWeekPLPC=ABSDateUtils.getWeekNumber(plpc.getDateInactive());

					// The item must also be in or after the week in which the entry became active,
					// either in a later year, or in the same or a later year with a week at or
					// after the active week.
					dateOk = dateOk && ( 
							((startYearPLPC <= sqMaxItemInCirculation.getStatusQuoHeader().getYear()) && 
									(startWeekPLPC <= sqMaxItemInCirculation.getStatusQuoHeader().getWeek())) 
									||
									(startYearPLPC < sqMaxItemInCirculation.getStatusQuoHeader().getYear())
							);    		    			    			    		

					int startYearNewPLPC = ABSDateUtils.getYearNumberOfWeek(plpc.getDateUtilCorrection());
					int startWeekNewPLPC =ABSDateUtils.getWeekNumber(plpc.getDateUtilCorrection());

					// When the rent correction falls in the same week as the end of the entry,
					// that end week is excluded (strict >), so it is charged under the new price
					// list. Otherwise the end week is included (>=).
					if(plpc.getDateUtilCorrection()!=null && (startYearNewPLPC == endYearPLPC) && (endWeekPLPC == startWeekNewPLPC)){
						//if rent starts the same week as rent finished for the last contract, this is like a price list correction at the beginning of the week, 
						//and for the monday the SQ's have to be charged at the NEW price				
						dateOk = dateOk && ( 
								((endYearPLPC >= sqMaxItemInCirculation.getStatusQuoHeader().getYear()) && 
										(endWeekPLPC > sqMaxItemInCirculation.getStatusQuoHeader().getWeek())) 
										||
										(endYearPLPC > sqMaxItemInCirculation.getStatusQuoHeader().getYear())
								);	    		    		    			    		

					}else{
						dateOk = dateOk && ( 
								((endYearPLPC >= sqMaxItemInCirculation.getStatusQuoHeader().getYear()) && 
										(endWeekPLPC >= sqMaxItemInCirculation.getStatusQuoHeader().getWeek())) 
										||
										(endYearPLPC > sqMaxItemInCirculation.getStatusQuoHeader().getYear())
								);	    		    			    		
					}


				}else{

					//only the SQ of the last week of the period is taken
					dateOk=(maxYear == sqMaxItemInCirculation.getStatusQuoHeader().getYear()) && (maxWeek == sqMaxItemInCirculation.getStatusQuoHeader().getWeek());

				}

			}
		
				
				// The size also matches when the entry's size definition code is "*", which acts
				// as a wildcard for every size.
				if (dateOk &&
						plpc.getProduct().getID() == sqMaxItemInCirculation.getProduct().getID() && 
						(plpc.getSizeDefinition().getID() == sqMaxItemInCirculation.getSizeDefinition().getID() || 
								"*".equals(plpc.getSizeDefinition().getCode()) ) && 
								plpc.getFinishingMethod().getID() == sqMaxItemInCirculation.getFinishingMethod().getID()){

					double price=0.0;

					//all the prices of the line, fetched once and then read from the HT
					 HashMap<java.sql.Date,Double> allActiveRENTPricesPerDate=iLR_InvoiceEntities.getAllActiveRENTPricesPerDate(invoiceHeader,plpc,custInvGen);
					
					// This test differs from the earlier one: a frequency other than 0 without
					// direct invoicing of all services prices each item at its own status-quo
					// date. Every other case uses the invoice date.
					if(invoiceHeader.getInvoiceFrequency().getID() != 0L &&  !this.custInvGen.getInvoiceEntities().isDirectInvoiceAllServices()) {
						//use the date of the SQMax
						price = this.invoiceLineRentUtilityBean.getPriceAtWeekend(sqMaxItemInCirculation.getStatusQuoHeader().getStatusQuoDate(), allActiveRENTPricesPerDate, false);
					}else{
						price = this.invoiceLineRentUtilityBean.getPriceAtWeekend(invoiceHeader.getInvoiceDate(), allActiveRENTPricesPerDate, false);
					}		
					
					custInvGen.write_debugMessage(4, "QTYRENTED+QTYPLUSADJUST="+(sqMaxItemInCirculation.getQtyRentedPerPiece()+sqMaxItemInCirculation.getQtyPlusAdjust())+
							", QtyRentStop+QtyPlusAdjustRentStop="+(sqMaxItemInCirculation.getQtyRentStop()+sqMaxItemInCirculation.getQtyPlusAdjustRentStop())+					
							", CostCenterID = "+sqMaxItemInCirculation.getCostCenter().getID()+", YEAR="+sqMaxItemInCirculation.getStatusQuoHeader().getYear()+", WEEK="+sqMaxItemInCirculation.getStatusQuoHeader().getWeek()+", price="+price);
					// Example: 10 rented + 2 plus adjustment − 1 min adjustment − 3 rent stop − 1
					// rent-stop plus adjustment gives 7 to invoice. The free quantity is 3 + 1 =
					// 4.
					double qtyToInvoice = sqMaxItemInCirculation.getQtyRentedPerPiece() + sqMaxItemInCirculation.getQtyPlusAdjust()
							- sqMaxItemInCirculation.getQtyMinAdjust() - sqMaxItemInCirculation.getQtyRentStop()-sqMaxItemInCirculation.getQtyPlusAdjustRentStop();
					
					long qtyFreeOfCharge= sqMaxItemInCirculation.getQtyRentStop()+sqMaxItemInCirculation.getQtyPlusAdjustRentStop();
					// Only a positive quantity reaches the per-price tables, so a zero or negative
					// result adds no chargeable line for this item.
					if(qtyToInvoice > 0){
						
						// The report table keeps year/week, while the invoice table keeps only the
						// cost center, both keyed by price.
						ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, sqMaxItemInCirculation.getCostCenter(), 
								sqMaxItemInCirculation.getStatusQuoHeader().getYear(), sqMaxItemInCirculation.getStatusQuoHeader().getWeek(), 
								qtyToInvoice, price);
									
						ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, sqMaxItemInCirculation.getCostCenter(), 
								qtyToInvoice,price);

															
					}
					// Rent-stop quantities are kept without a price; they are billed at 0 in the
					// subtype 45 line.
					if(qtyFreeOfCharge > 0 && costCenterReportLinesFreeOfCharge!=null){
												
						ccrp.insertOrUpdateCostCenterReport(costCenterReportLinesFreeOfCharge, sqMaxItemInCirculation.getCostCenter(), 
																	     sqMaxItemInCirculation.getStatusQuoHeader().getYear(), 
																	     sqMaxItemInCirculation.getStatusQuoHeader().getWeek(), 
																	     qtyFreeOfCharge);
						
						ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesFreeOfCharge, sqMaxItemInCirculation.getCostCenter(),
																	      qtyFreeOfCharge);
						
					
						// A zero-quantity activity is recorded only when the entry has a
						// processing business unit.
						if(plpc.getProcessingBU() !=null){
							
							ila.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoicelineActivitiesFreeOfChargePerProcBU, plpc.getProcessingBU(), sqMaxItemInCirculation.getStatusQuoHeader().getYear()
								, sqMaxItemInCirculation.getStatusQuoHeader().getWeek(), qtyFreeOfCharge, 0.0, 0.0, sqMaxItemInCirculation.getCostCenter());

						}
					
					}

					//remove this sqmaxitem from the collection so it is not processed again
					it.remove();
				}


		}//end cycle in all sqmax items


		//keep only the unprocessed items
		custInvGen.reduceDataToProcess(CustomerCollection.SQMAX, sqLines);
		
		//now process the HashTable to create a Cost Center Report with one or multiple lines for one item, only on different prices	
		if(costCenterReportLinesPerPrice != null && !costCenterReportLinesPerPrice.isEmpty()){    			

			// Each key is a distinct price, so an item charged at several prices in the period
			// gives one invoice line per price.
			for(Iterator itCostCenterReportLinesPerPrice=costCenterReportLinesPerPrice.keySet().iterator(); itCostCenterReportLinesPerPrice.hasNext();){
				
				Double dPrice=(Double)itCostCenterReportLinesPerPrice.next();
				ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(dPrice);
				ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(dPrice);
				
				double price=dPrice.doubleValue();
				double discount1 = discount;
				
				// The conversion to a net price is skipped when the price is -999.0.
				if(settingsAndModules.isNETPRICEONINVOICE() && price != -999.0) {    						
					price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
					discount1 = 0;
				}

				//adjust the cost center report lines removing what is already billed for the last week
				if(alreadyBilledQtyPerWeek!=null){

					// For each cost center on this price, the already billed quantity is found and
					// then removed from the last-week report line.
					for(Iterator itCCIL=costCenterInvoiceLines.iterator(); itCCIL.hasNext();){
						
						CostCenterInvoiceLine costCenterInvoiceLine=(CostCenterInvoiceLine)itCCIL.next();


						// The search stops at the first match, and the matched entry is removed
						// from the list, so each already billed entry is used for at most one cost
						// center.
						double alreadyBilledQty=0;
						boolean oneQtyFound=false;
						//take the quantity already invoiced for the same item and cost center, consuming the matching entry
						for(Iterator itX=alreadyBilledQtyPerWeek.iterator(); !oneQtyFound && itX.hasNext();){
							InvoiceLineProduct ilp=(InvoiceLineProduct)itX.next();
							// Only the first cost center invoice line of an already billed entry
							// is compared and used.
							CostCenterInvoiceLine cciline=ilp.getAllCostCenterInvoiceLines().get(0);
							
							if((plpc.getProduct().equals(ilp.getProduct())) && 
								    (plpc.getSizeDefinition().equals(ilp.getSizeDefinition()) || "*".equals(plpc.getSizeDefinition().getCode()) ) && 
								    (plpc.getFinishingMethod().equals(ilp.getFinishingMethod())) && 
								    (cciline.getCostCenter().equals(costCenterInvoiceLine.getCostCenter())) ){
								alreadyBilledQty=cciline.getQuantity();
								itX.remove();
								oneQtyFound=true;
							}
						}

						//now iterate over the costreport to subtract this quantity
						if (alreadyBilledQty > 0){

							custInvGen.write_debugMessage(4, "Already invoiced QTY/CostCenter="+alreadyBilledQty+" /  "+costCenterInvoiceLine.getCostCenter().getID());

							// Only report lines of week maxYear/maxWeek are reduced, and by at
							// most their own quantity. For example, a report of 5 with 8 already
							// billed subtracts 5: the report becomes 0 and the invoice line is
							// reduced by 5.
							for(Iterator itCRIL=costCenterReportLines.iterator(); itCRIL.hasNext();){
								CostCenterReport costReportInfo=(CostCenterReport)itCRIL.next();
								
								if((costReportInfo.getCostCenter().equals(costCenterInvoiceLine.getCostCenter())) && 
										(costReportInfo.getYear()==maxYear) && (costReportInfo.getWeek()==maxWeek)){
									
									double qtyToSubtract=Math.min(costReportInfo.getQuantity(), alreadyBilledQty);
									costReportInfo.setQuantity(costReportInfo.getQuantity()-qtyToSubtract);
									costCenterInvoiceLine.setQuantity(costCenterInvoiceLine.getQuantity()-qtyToSubtract);

								}
							}

						}



					}

				}
				

				// The single-element array holds the total quantity returned for the lines.
				double[] quantity=new double[1];
				// The calculation uses two more decimals than the invoice amount decimals.
				quantity[0]=ccrp.processCostCenterReport(costCenterReportLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 
						true, plpc.getFinishingMethod().getPriceFactor(), 1.0);

				double notRoundedAmount=0.0;
				// For the -999 price, no amount is calculated and notRoundedAmount stays 0.0.
				if (price != -999){
					notRoundedAmount=ccil.processCostCenterInvoice(costCenterInvoiceLines,
							price,discount1,invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2,plpc.getFinishingMethod().getPriceFactor(), 1.0);
				}
				
				// A price group whose quantity has dropped to 0, for example after the already
				// billed subtraction, creates no invoice line.
				if (quantity[0] > 0){

					InvoiceLineProduct invLine = this.createProductInvoiceLine(invoiceHeader, 
							plpc.getProduct(), 
							plpc.getSizeDefinition(), 
							plpc.getFinishingMethod(), 
							plpc.getCustomCode(), 
							plpc.getCustomDescription(), 
							plpc.getBillingMethod(), 
							plpc.getSoilCountMethod(), price, discount1, quantity[0], 
							0,
							0, 
							notRoundedAmount, 
							session.getCurrentBusinessUnit().getID(),
							0, "", plpc,0,0);

					// The lists are handed to the line directly; clearing the maps at the end
					// empties only the maps, not these lists.
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);					

				}



			}
		}

		//now create all the rent order invoice lines with subtype 45
		if(costCenterReportLinesFreeOfCharge != null && !costCenterReportLinesFreeOfCharge.isEmpty()){    			

			// The free-of-charge lists are processed with price and discount 0.
			double[] quantity = new double[1];
			quantity[0]=ccrp.processCostCenterReport(costCenterReportLinesFreeOfCharge, 
					0.0, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
			
			
			ccil.processCostCenterInvoice(costCenterInvoiceLinesFreeOfCharge, 
					0.0, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1.0);
			
			// The shared line type at index 1 is given a temporary subtype list holding 45, which
			// is set back to null once the line is created.
			InvoiceLineType invLineType=this.invoiceEntities.getInvoiceLineTypes().get(1);							

			ArrayList<InvoiceLineSubType> invLineSubTypes = new ArrayList<InvoiceLineSubType>();
			InvoiceLineSubType invLineSubType = new InvoiceLineSubType();
			invLineSubType.setSubtype(45L);
			invLineSubTypes.add(invLineSubType);
			invLineType.setSubType(invLineSubTypes);
			
			InvoiceLineProduct invLine = createProductInvoiceLine(invLineType, invoiceHeader, plpc.getProduct(), 
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), 
					plpc.getBillingMethod(), plpc.getSoilCountMethod(), 0.0, 0.0, 
					quantity[0], 
					0, 
					0,0.0,
					//Usage of PLPC rent business unit for FREE rent charges					
					plpc.getRentBusinessUnit().getID(),
					startWeek,
					null, plpc,startWeek, quantity[0]);
									
			invLine.setInvoiceLineSubType(45L);
			invLine.setWearerEmployment(null);
			invLine.setInventoryQty(0.0);
			// Copies are handed to the line because the original lists are cleared just below.
			invLine.setAllCostCenterReportLines(new ArrayList(costCenterReportLinesFreeOfCharge));
			invLine.setAllCostCenterInvoiceLines(new ArrayList(costCenterInvoiceLinesFreeOfCharge));
			invLineType.setSubType(null);

		}


		// The local tables are emptied once the lines have been built.
		costCenterReportLinesPerPrice.clear();
		costCenterInvoiceLinesPerPrice.clear();
		costCenterReportLinesFreeOfCharge.clear();
		costCenterInvoiceLinesFreeOfCharge.clear();
		costCenterReportLinesPerPrice=null;
		costCenterInvoiceLinesPerPrice=null;
		costCenterInvoiceLinesFreeOfCharge=null;
		costCenterReportLinesFreeOfCharge=null;

	}

}
