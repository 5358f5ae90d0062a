/*
 * Builds negative sales-order discount invoice lines for an invoice header; these are lines with
 * type 5 and subtype 5. doGenerateDirectLines first applies module, frequency and customer gates.
 * It then collects the IDs of discounted work orders and fetches their packing note lines. For
 * each packing note line it creates a discount line and attaches a turnover group, an
 * amount-per-turnover-group map, cost center report and invoice entries, and a tax group. The
 * protected helpers build the same kind of line, one from a work order line's emblems and one from
 * an existing invoice line. They share the turnover group and tax group fallbacks.
 */
package obvatia.bl.invgen.line.sales;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.product.Product;
import obvatia.dal.customer.IPDCustomerProductTogDef;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineSalesOrderDiscount extends AbstractInvoiceLineGenerator implements DescriptionForEmblemUserDefinedInterface {
	/**
	 * Returns the customer/product turnover group amount map for a new line; when it gives null
	 * and the line has a turnover group, a one-entry map is built instead.
	 */
	IPDCustomerProductTogDef pdCustomerProductTogDef;
	
	InvoiceLineSalesOrderDiscount() {
		// Passes 5 and 5 to the base generator, the same type/subtype pair that the turnover group
		// lookup and the "5*5" tax key use below.
		super(5, 5);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		// check if the discounts for sales are permitted
		if (!isInvoiceLineTypeDefined(5)) {
			// Invoice line type 5 must be defined; otherwise no discount lines are produced at
			// all.
			return;
		}
		
		// A periodical invoice (frequency ID other than 0) qualifies only with invoice type 1 or
		// 4, the TRADE module and no active settlement.
		boolean conditionForPeriodicalInvoice = (invoiceHeader.getInvoiceType() == 1 || invoiceHeader.getInvoiceType() == 4) && settingsAndModules.hasModule(ABSModules.TRADE) && !settingsAndModules.isSettlementActive();
		if (invoiceHeader.getInvoiceFrequency().getID() != 0 && !conditionForPeriodicalInvoice)  {
			return;
		}
		
		// A direct invoice (frequency ID 0) qualifies only when the customer has direct sales
		// notes invoicing and the TRADE module is present.
		boolean conditionForDirectInvoice = invoiceHeader.getCustomer().isDirectInvSalesNotes() && settingsAndModules.hasModule(ABSModules.TRADE);
		
		if (invoiceHeader.getInvoiceFrequency().getID() == 0 && !conditionForDirectInvoice) {
			return;
		}
		
		// The sales work order lines are prepared earlier by the customer invoice generator; a
		// null or empty collection leads to the debug message in the else branch.
		List<WorkOrderLine> salesAndCreditNotesLines = (ArrayList<WorkOrderLine>) custInvGen.getInitialCollection(CustomerCollection.WORKORDERSFORSALES);
		
		if(salesAndCreditNotesLines != null && !salesAndCreditNotesLines.isEmpty()) {			
			//removing the work orders that are skipped
			salesAndCreditNotesLines = (ArrayList<WorkOrderLine>) salesAndCreditNotesLines.stream().filter(t -> checkConditionIfCommingFromRouteStatusControlInvoice(t.getWorkOrder(), invoiceHeader.getCustomer().isDirectInvSalesNotes())).collect(Collectors.toList());
			
			// Stays null when the parameters carry no delivery notes; otherwise it holds their
			// IDs, which are passed on to limit the packing note query.
			final List<Long> deliveryNotesIDs = custInvGen.getParam().getDeliveryNotes() != null ? custInvGen.getParam().getDeliveryNotes().stream().map(t -> t.getID()).collect(Collectors.toList()) : null;
			
			custInvGen.write_debugMessage(2, "Create GENERAL SALES ORDER DISCOUNT LINE ");
			
			if (salesAndCreditNotesLines == null || salesAndCreditNotesLines.isEmpty()) {
				custInvGen.write_debugMessage(2, "No general sales order discount found to be granted ");
				return;
			}
			
			Country taxableCountry = custInvGen.getInvoiceEntities().getTaxableCountry();
			
			// Prototype-scoped helpers are fetched from the context on each call rather than
			// injected.
			CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
			InvoiceLineTaxes invLineTax = Main.getBean(InvoiceLineTaxes.class);
			
			ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<CostCenterReport>();
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<CostCenterInvoiceLine>();
			
			WorkOrderLine wol;
			
			boolean buChanged = false;
			boolean productChanged = false;
			boolean percentageChanged = false;
			boolean costCenterChanged = false;
			boolean deliveryDayChanged = false;
			
			// The -1 and 0 starting values mean nothing matches a real ID, week or year before the
			// first packing note line is processed.
			long prevBU_id = -1;
			long prevProd_id = -1;
			long prevCostCenter_id = -1;
			double prevPercentage = 0;
			double discount = 0;
			int prevWeek = 0;
			int prevYear = 0;
			
			String descr = null;
			InvoiceLine invLine = null;
			ArrayList<Long> workOrders = new ArrayList<Long>();
			List<PackingNoteLine> packingNoteLines = new ArrayList<PackingNoteLine>();
			
			// Collects each work order ID once, and only when that work order has a discount
			// percentage above 0; for example, three lines from one work order at 10% add that ID
			// once.
			Iterator it = salesAndCreditNotesLines.iterator();
			while(it.hasNext()) {
				wol = (WorkOrderLine) it.next();
				long woID = wol.getWorkOrder().getID();
				if(!workOrders.contains(woID) && wol.getWorkOrder().getDiscountPercentage() > 0)
					workOrders.add(wol.getWorkOrder().getID());

			}
			
			if(workOrders != null && !workOrders.isEmpty()) {
				// The discount data comes from packing note lines, not from the work order lines
				// themselves; without discounted work orders the list stays empty and the method
				// returns below.
				packingNoteLines = pdPackingNoteLine.getPackingNoteLinesForSalesOrderDiscount(workOrders, null, null, deliveryNotesIDs);				
			}
			
			if(packingNoteLines == null || packingNoteLines.isEmpty()) {
				custInvGen.write_debugMessage(2, "No general sales order discount found to be generated");
				return;
			}
			
			it = packingNoteLines.iterator();
			while(it.hasNext()) {
				PackingNoteLine pnl = (PackingNoteLine) it.next();

				// Loads the packing note line's product into the invoice entities' product list
				// before its description and code are read.
				custInvGen.getInvoiceEntities().getProductFromList(pnl.getProduct());
				
				// Each flag compares this packing note line with the values stored at the end of
				// the previous iteration; the week/year pair compares delivery dates by calendar
				// week.
				buChanged = pnl.getPackingNote().getProcessBU().getID() == prevBU_id;
				productChanged = pnl.getProduct().getID() == prevProd_id;
				percentageChanged = pnl.getTaxPercentage() == prevPercentage;
				costCenterChanged = pnl.getPackingNote().getDistributionPoint().getCostCenter().getID() == prevCostCenter_id;
				deliveryDayChanged = ABSDateUtils.getWeekNumber(pnl.getPackingNote().getDeliveryDate()) != prevWeek || prevYear != ABSDateUtils.getYearNumber(pnl.getPackingNote().getDeliveryDate());
				// The discount is the line amount times its percentage over 100, rounded to the
				// currency's decimals; for example, 200.00 at 12.5 gives 25.00.
				discount = ABSNumberUtils.round(pnl.getAmount() * (pnl.getTaxPercentage()/100), invoiceHeader.getCurrency().getDecimals());
				
				if (buChanged || productChanged || percentageChanged || costCenterChanged || deliveryDayChanged) {
					
					// Fresh lists per processed line, so the cost center entries of one discount
					// line are never shared with another.
					costCenterReportLines = new ArrayList<CostCenterReport>();
					costCenterInvoiceLines = new ArrayList<CostCenterInvoiceLine>();
					
					custInvGen.write_debugMessage(2, "Process Discount Percentage="
                            + pnl.getTaxPercentage() + ", Product="+ pnl.getProduct().getCode() + ", Amount=" + pnl.getAmount() + ", Discount=" + discount);
					
					// A zero or negative discount creates no line, so a 0% packing note line is
					// only logged.
					if(discount > 0) {
						
						descr = null;
						// Uses the product description in the customer's language, falls back to
						// the plant language, and leaves the description null when neither exists.
						DescriptionObject dObj = pnl.getProduct().getDescription(invoiceHeader.getCustomer().getLanguage());
						if (dObj == null) {
							dObj = pnl.getProduct().getDescription(custInvGen.getInvoiceEntities().getPlantLanguage());
						}
						if (dObj != null) {
							descr = dObj.getDescription();
						}

						// The amount is passed negated and rounded to the invoice amount decimals,
						// so the 25.00 from the example becomes a -25.00 line.
						invLine = createVariousInvoiceLine(invoiceHeader, pnl.getProduct().getCode(), descr, 0, pnl.getAmount(), pnl.getTaxPercentage(), ABSNumberUtils.round(-discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, pnl.getPackingNote().getProcessBU().getID(),
								"", 0, 0, 0, 0);
						
						// Uses the turnover group configured for type 5 and subtype 5 when there
						// is one, and otherwise the group mapped to line type 5.
						TurnoverGroup tg = invoiceLineUtilityBean.getTurnoverGroupForInvoiceLineSubType(5, 5);
						if (tg != null) {
							invLine.setTurnoverGroup(tg);
						}
						else {
							invLine.setTurnoverGroup((TurnoverGroup) custInvGen.getInvoiceEntities().getTurnoverGroupPerInvoiceLineType().get(5));
						}
						 
						invLine.setAmountPerCustomerTurnoverGroupAndBU(pdCustomerProductTogDef.getCustomerProductTogForInvoiceLine(invoiceHeader.getCustomer().getID(),
   												pnl.getProduct().getID(),invoiceHeader.getCurrency().getInvoiceAmountDecimals(), invLine));
						
						// Fallback map key is "turnoverGroupID||buID" and the value is the line
						// amount; for example, group 7 and business unit 3 give "7||3" mapped to
						// -25.00.
						if (invLine.getAmountPerCustomerTurnoverGroupAndBU() == null && invLine.getTurnoverGroup() != null)
						{
							long buID = -1;
							// Uses the line's processing business unit, or the session's current
							// one when the line has none.
							if (invLine.getProcessingBusinessUnit() != null) buID = invLine.getProcessingBusinessUnit().getID(); else buID = session.getCurrentBusinessUnit().getID();
							Map<String, Double> map = new HashMap<String, Double>(1);
							map.put(invLine.getTurnoverGroup().getID()+"||"+buID, invLine.getAmount());
							invLine.setAmountPerCustomerTurnoverGroupAndBU(map);
						}
						
						if(costCenterChanged || deliveryDayChanged) {
							// Records the negative discount against the distribution point's cost
							// center for the delivery date's week and week-year; the two calls use
							// the same condition.
							ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, pnl.getPackingNote().getDistributionPoint().getCostCenter(), ABSDateUtils.getYearNumberOfWeek(pnl.getPackingNote().getDeliveryDate()), ABSDateUtils.getWeekNumber(pnl.getPackingNote().getDeliveryDate()), 0, ABSNumberUtils.round(-discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
						}
						if (costCenterChanged || deliveryDayChanged) {
							ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, pnl.getPackingNote().getDistributionPoint().getCostCenter(), 0d, ABSNumberUtils.round(-discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), false);
						}
						// The subtype must be set before the tax type is derived from the line's
						// type and subtype just below.
						invLine.setInvoiceLineSubType(5L);
						invLine.setAllCostCenterReportLines(costCenterReportLines);
						invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
						TaxGroup taxGroup = null;
						int taxxType = InvoiceLineTaxes.getTaxTypeForCustomerSpecificTax(invLine.getInvoiceLineType().getID(), invLine.getInvoiceLineSubType());
						// First tries a tax group specific to the product, taxable country,
						// customer and tax type; the 2 is passed as given.
						taxGroup = invLineTax.getApplicableTaxGroup(2, pnl.getProduct().getID(), taxableCountry.getID(), invoiceHeader.getCustomer().getID() , taxxType, null);
						
						// check if there is a tax for this invoice line subtype,
						// if there is such then this has more priority (check for the
						// main invoice line type also should be done!)
						if (taxGroup == null) {
							// Fallback order: the customer-country subtype entry keyed "5*5"
							// first, then the per-type entry for type 5, which may still be null.
							HashMap<Integer, TaxGroup> taxGroups = invLineTax.getTaxGroupPerInvoiceLineType(custInvGen, null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID(), false);
							HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
							
							if (taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
								String key = "5*5";
								taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
							}
							if (taxGroup == null) {
								taxGroup = taxGroups.get(5);
							}
						} 
						invLine.setTaxGroup(taxGroup);
						
					}
				}
				// Stores this line's values for the comparisons at the start of the next
				// iteration, whether or not a discount line was created.
				prevBU_id = pnl.getPackingNote().getProcessBU().getID();
				prevProd_id = pnl.getProduct().getID();
				prevPercentage = pnl.getTaxPercentage();
				prevCostCenter_id = pnl.getPackingNote().getDistributionPoint().getCostCenter().getID();
				prevWeek = ABSDateUtils.getWeekNumber(pnl.getPackingNote().getDeliveryDate());
				prevYear = ABSDateUtils.getYearNumber(pnl.getPackingNote().getDeliveryDate());
			}
		}
		else {
			// Reached when the initial collection is null or empty before filtering.
			custInvGen.write_debugMessage(2, "No general sales order discount found to be granted ");
			return;
		}
	}

	/**
	 * Creates one discount line per emblem of the work order line, but only when its work order
	 * has a positive discount percentage. mapEmblemAmount must hold an amount for every emblem ID,
	 * because a missing entry fails when it is unboxed to double. Cost center entries use the
	 * invoice date, not a delivery date, and they go into the caller's lists, which are shared by
	 * all the emblem lines.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void generateDiscountLinesEmblem(InvoiceHeader invoiceHeader, ArrayList<CostCenterReport> costCenterReportLines,
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines,
			WorkOrderLine wol, Map<Long, Double> mapEmblemAmount) throws ServerArchipelException 
	{
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		
		double amount;
		
		if (wol.getWorkOrder().getDiscountPercentage() > 0.) {
			int prevWeek = 0;
			int prevYear = 0;
			long prevCostCenterID = -1;
			InvoiceLine invLineDiscount;
			// The product description in the customer's language is read once and only used for
			// emblems whose own description comes back empty.
			DescriptionObject dObj = wol.getProduct().getDescription(invoiceHeader.getCustomer().getLanguage());
			for(WorkOrderLineEmblem workorderlineEmblem : (ArrayList<WorkOrderLineEmblem>) (ArrayList) wol.getAllEmblems()){
	        	amount = mapEmblemAmount.get(workorderlineEmblem.getID());
	        	// For example, an emblem amount of 80.00 at 10% gives 8.00, booked as -8.00.
	        	double calculatedDiscount = ABSNumberUtils.round(amount * wol.getWorkOrder().getDiscountPercentage() / 100., invoiceHeader.getCurrency().getDecimals());
	        	
	        	String code = getCodeForUserDefinedEmblemLine(workorderlineEmblem);
	        		
	        	if (workorderlineEmblem.getProduct() != null) {
	        		custInvGen.getInvoiceEntities().getProductFromList(workorderlineEmblem.getProduct());
	        		}
	        	
	        	String descr =  getDescriptionForUserDefinedEmlemLine(workorderlineEmblem);

	        	if ("".equals(descr) && dObj != null) {
					descr = dObj.getDescription();
				}
	        	
	        	invLineDiscount = createVariousInvoiceLine(invoiceHeader, code, descr, 0, amount, 0, ABSNumberUtils.round(-calculatedDiscount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, wol.getWorkOrder().getBusinessUnit().getID(),
	        			"", 0, 0, 0, 0);
	   					
	   			// Applies the same turnover group and fallback amount map logic as the main loop.
	   			setTurnOverGroupForDiscountEmblemLine(invLineDiscount);
				
				boolean costCenterChanged = wol.getWorkOrder().getDistributionPoint().getCostCenter().getID() == prevCostCenterID;
				boolean deliveryDayChanged = ABSDateUtils.getWeekNumber(invoiceHeader.getInvoiceDate()) != prevWeek || prevYear != ABSDateUtils.getYearNumber(invoiceHeader.getInvoiceDate());
				if (costCenterChanged || deliveryDayChanged) {
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, wol.getWorkOrder().getDistributionPoint().getCostCenter(), ABSDateUtils.getYearNumberOfWeek(invoiceHeader.getInvoiceDate()),
							ABSDateUtils.getWeekNumber(invoiceHeader.getInvoiceDate()), 0, ABSNumberUtils.round(-calculatedDiscount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				}
				if (costCenterChanged || deliveryDayChanged) {
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, wol.getWorkOrder().getDistributionPoint().getCostCenter(), 0.0, ABSNumberUtils.round(-calculatedDiscount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),false);
				}
				invLineDiscount.setInvoiceLineSubType(5L);
				invLineDiscount.setAllCostCenterReportLines(costCenterReportLines);
				invLineDiscount.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				
				// The emblem's tax group is resolved from the emblem or template product, not from
				// the garment product.
				setTaxGroupForDiscountEmblemLine(invoiceHeader, workorderlineEmblem, invLineDiscount);
				
			}
		}
		
	}

	/**
	 * Sets the subtype (5, 5) turnover group or the type 5 fallback. When the line has no amount
	 * map yet, it builds the single "groupID||buID" entry holding the line amount.
	 */
	private void setTurnOverGroupForDiscountEmblemLine(InvoiceLine invLineDiscount) throws ServerArchipelException {
		TurnoverGroup tg = invoiceLineUtilityBean.getTurnoverGroupForInvoiceLineSubType(5, 5);
	   			if (tg != null) {
	   				invLineDiscount.setTurnoverGroup(tg);
	   			}
	   			else {
	   				invLineDiscount.setTurnoverGroup((TurnoverGroup) custInvGen.getInvoiceEntities().getTurnoverGroupPerInvoiceLineType().get(5));
	   			}
	   			
	   			if (invLineDiscount.getAmountPerCustomerTurnoverGroupAndBU() == null && invLineDiscount.getTurnoverGroup() != null) {
	   				long buID = -1;
	   				if (invLineDiscount.getProcessingBusinessUnit() != null) buID = invLineDiscount.getProcessingBusinessUnit().getID(); else buID = session.getCurrentBusinessUnit().getID();
	   				Map<String, Double> map = new HashMap<String, Double>(1);
					map.put(invLineDiscount.getTurnoverGroup().getID()+"||"+buID, invLineDiscount.getAmount());
					invLineDiscount.setAmountPerCustomerTurnoverGroupAndBU(map);
	   			}
	}

	/**
	 * Builds the emblem text. An emblem template line without a product gives the emblem type
	 * label, " |", then description and description2, with nulls treated as empty; for example
	 * "Logo", "Left", "chest" gives "Logo |Leftchest". That result is replaced by "" when the
	 * emblem has its own product. Without a template line, an emblem product gives its
	 * null-language description. Otherwise the result is "", which the caller then replaces with
	 * the product description.
	 */
	private String getDescriptionForUserDefinedEmlemLine(WorkOrderLineEmblem workorderlineEmblem) {
		String descr = "";
		if ((workorderlineEmblem.getEmblemTemplateLine() != null && workorderlineEmblem.getEmblemTemplateLine().getProduct() == null)) {
			
			String description = workorderlineEmblem.getEmblemTemplateLine().getDescription() != null ? workorderlineEmblem.getEmblemTemplateLine().getDescription() : "";
			String description2 = workorderlineEmblem.getEmblemTemplateLine().getDescription2() != null ? workorderlineEmblem.getEmblemTemplateLine().getDescription2() : "";
			
			descr = workorderlineEmblem.getProduct() != null ? descr : getLineDescription((workorderlineEmblem.getEmblemTemplateLine().getEmblemType())) + " |"
		    		+ description + description2;
		} else if (workorderlineEmblem.getProduct() != null) {
			descr = workorderlineEmblem.getProduct().getDescription(null) != null ? workorderlineEmblem.getProduct().getDescription(null).getDescription() : "";
		}
		return descr;
	}

	/**
	 * Code priority: the emblem's own product code, then the emblem type label for a template line
	 * without a product, then the template line's product code. The result is "" when the emblem
	 * has neither a product nor a template line.
	 */
	private String getCodeForUserDefinedEmblemLine(WorkOrderLineEmblem workorderlineEmblem) {
		String code = "";
		if (workorderlineEmblem.getProduct() != null) {
			code = workorderlineEmblem.getProduct().getCode();
		} else if ((workorderlineEmblem.getEmblemTemplateLine() != null && workorderlineEmblem.getEmblemTemplateLine().getProduct() == null)) {
			code = getLineDescription(workorderlineEmblem.getEmblemTemplateLine().getEmblemType());
		}
		else if (workorderlineEmblem.getEmblemTemplateLine() != null && workorderlineEmblem.getEmblemTemplateLine().getProduct() != null) {
			code = workorderlineEmblem.getEmblemTemplateLine().getProduct().getCode();
		}
		return code;
	}

	/**
	 * Tax group resolution for an emblem line: the related tax group of the emblem product, or
	 * else of the template product, for the taxable country (-1 when there is none). Then the
	 * subtype entry "12*10" is tried, and finally the type 5 entry. Both maps are loaded even when
	 * the product lookup succeeds.
	 */
	private void setTaxGroupForDiscountEmblemLine(InvoiceHeader invoiceHeader, WorkOrderLineEmblem workorderlineEmblem, InvoiceLine invLineDiscount) throws ServerArchipelException {
		TaxGroup taxGroup = null;
		InvoiceLineTaxes invLineTax = Main.getBean(InvoiceLineTaxes.class);
		
		HashMap<Integer, TaxGroup> taxGroups = invLineTax.getTaxGroupPerInvoiceLineType(custInvGen, null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID(), false);
		HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
		
		Product product = workorderlineEmblem.getProduct();
		if (product == null && workorderlineEmblem.getEmblemTemplateLine() != null) {
			product = workorderlineEmblem.getEmblemTemplateLine().getProduct();
		}
		if (product != null) {
			Country taxableCountry = invoiceEntities.getTaxableCountry();
			taxGroup = pdTaxGroup.getRelatedTaxGroup(2, product.getID(), taxableCountry != null ? taxableCountry.getID() : -1);
		}
			
			// check if there is a tax for this invoice line subtype,
			// if there is such then this has more priority (check for the
			// main invoice line type also should be done!)
			if (taxGroup == null && taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
				String key = "12*10";
				taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
			}
			
			if (taxGroup == null) {
				taxGroup = taxGroups.get(5);
			}

		
		invLineDiscount.setTaxGroup(taxGroup);
	}
	
	/**
	 * Creates a single discount line for a work order line with a positive discount percentage,
	 * using a discount already computed by the caller and the amount and delivery date of invLine.
	 * The tax type is derived from invLine's type and subtype, not from the new discount line.
	 * Cost center entries are added to the caller's lists.
	 */
	protected void generateDiscountLines(InvoiceHeader invoiceHeader, 
										ArrayList<CostCenterReport> costCenterReportLines, 
										ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines, 
										WorkOrderLine wol, double discount, InvoiceLine invLine) throws ServerArchipelException {
		double calculatedDiscount = discount;
		InvoiceLineTaxes invLineTax = Main.getBean(InvoiceLineTaxes.class);
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		
		Country taxableCountry = custInvGen.getInvoiceEntities().getTaxableCountry();
		
		if(wol.getWorkOrder().getDiscountPercentage() > 0) {
			int prevWeek = 0;
			int prevYear = 0;
			InvoiceLine invLineDiscount;
			long prevCostCenterID = -1;
			
			String descr = null;
			// Falls back to the product description for a null language when none exists in the
			// customer's language; the description stays null when neither is found.
			DescriptionObject dObj = wol.getProduct().getDescription(invoiceHeader.getCustomer().getLanguage());
		   	if( dObj != null) {
		   		descr = dObj.getDescription(); 
		   	} else {
		   		if(wol.getProduct().getDescription(null) != null)
		   			descr = wol.getProduct().getDescription(null).getDescription();
		   	}
		   	invLineDiscount = createVariousInvoiceLine(invoiceHeader, wol.getProduct().getCode(),descr, 0, invLine.getAmount(), 0,
		   			ABSNumberUtils.round(-calculatedDiscount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, wol.getWorkOrder().getBusinessUnit().getID(),
		   			"", 0, 0, 0, 0);
		   			
			   	TurnoverGroup tg = invoiceLineUtilityBean.getTurnoverGroupForInvoiceLineSubType(5, 5);
			   	// Same turnover group choice as elsewhere: subtype (5, 5) first, then the group
			   	// for line type 5.
			   	invLineDiscount.setTurnoverGroup(tg != null ? tg : (TurnoverGroup) custInvGen.getInvoiceEntities().getTurnoverGroupPerInvoiceLineType().get(5));
			   	if (invLineDiscount.getAmountPerCustomerTurnoverGroupAndBU() == null && invLineDiscount.getTurnoverGroup() != null) {
			   		long buID = -1;
			   		buID = invLineDiscount.getProcessingBusinessUnit() != null ? invLineDiscount.getProcessingBusinessUnit().getID() : session.getCurrentBusinessUnit().getID();
			   		Map<String, Double> map = new HashMap<String, Double>(1);
					map.put(invLineDiscount.getTurnoverGroup().getID()+"||"+buID, invLineDiscount.getAmount());
					invLineDiscount.setAmountPerCustomerTurnoverGroupAndBU(map);
			   	}
					
			   	// The week and year of invLine's delivery date decide the reporting period of the
			   	// cost center entries.
			   	boolean costCenterChanged = wol.getWorkOrder().getDistributionPoint().getCostCenter().getID() == prevCostCenterID;
			   	boolean deliveryDayChanged = ABSDateUtils.getWeekNumber(invLine.getDeliveryDate()) != prevWeek || prevYear != ABSDateUtils.getYearNumber(invLine.getDeliveryDate());
			   	if (costCenterChanged || deliveryDayChanged) {
			   		ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, wol.getWorkOrder().getDistributionPoint().getCostCenter(), ABSDateUtils.getYearNumberOfWeek(invLine.getDeliveryDate()),
								ABSDateUtils.getWeekNumber(invLine.getDeliveryDate()), 0,
								ABSNumberUtils.round(-calculatedDiscount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					}
			   	if (costCenterChanged || deliveryDayChanged) {
			   		ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, wol.getWorkOrder().getDistributionPoint().getCostCenter(), 0.0,
								ABSNumberUtils.round(-calculatedDiscount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), false);
					}
			   	invLineDiscount.setInvoiceLineSubType(5L);
			   	invLineDiscount.setAllCostCenterReportLines(costCenterReportLines);
			   	invLineDiscount.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			   	TaxGroup taxGroup = null;
			   	int taxxType = InvoiceLineTaxes.getTaxTypeForCustomerSpecificTax(invLine.getInvoiceLineType().getID(), invLine.getInvoiceLineSubType());
			   	// Same order as in the main loop: the product and customer specific tax group,
			   	// then the "5*5" subtype entry, then the type 5 entry.
			   	taxGroup = invLineTax.getApplicableTaxGroup(2, wol.getProduct().getID(), taxableCountry.getID(), invoiceHeader.getCustomer().getID() , taxxType, null);
				if (taxGroup == null) {	
					HashMap<Integer, TaxGroup> taxGroups = invLineTax.getTaxGroupPerInvoiceLineType(custInvGen, null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID(), false);
					HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
					if (taxGroupPerInvoiceLineSubtype != null && taxGroupPerInvoiceLineSubtype.size() > 0) {
						String key = "5*5";
						taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
					}
					if (taxGroup == null) {
						taxGroup = taxGroups.get(5);
					}
				} 
				invLineDiscount.setTaxGroup(taxGroup);	
			}
		}
}
