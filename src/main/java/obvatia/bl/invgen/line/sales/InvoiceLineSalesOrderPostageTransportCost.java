/*
 * Builds one postage/transport cost invoice line from the packing notes of the work orders behind
 * the sales and credit-note lines. doGenerateDirectLines collects the distinct work orders.
 * insertandCalculateLinesValueInCostCenterReportAndLines walks their packing notes, decides for
 * each one whether transport cost is charged, and fills cost center report and invoice lists plus
 * a remark. createLinePostage turns the total into a line that carries those lists and a tax
 * group. The m-prefixed fields and remark are instance state shared by these methods; under
 * prototype scope each bean lookup gets a fresh instance.
 */
package obvatia.bl.invgen.line.sales;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.DTODirectLineGeneration;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.dal.delivery.IPDDeliveryTerm;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope (value = "prototype")
public class InvoiceLineSalesOrderPostageTransportCost extends AbstractInvoiceLineGenerator {
	 
	IPDDeliveryTerm	pdDeliveryTerm;

	
	// Working values for one packing note, overwritten on each loop pass; after the loop they hold
	// the last processed note's values, and createLinePostage puts mWeight and mUnitPrice on the
	// line.
	double mTransportCost		= 0;
	double mChargeTransportCost	= 0;
	double mWeight      	 	= 0;
	
	double mUnitPrice 		        = 0;
	double mNetSalesOrderAmount	    = 0;
	
	// Set only when a work order has a delivery term with a nonzero ID, so a later work order
	// without one reuses the previous term and its maximum; mMaxNetOrderValue stays 0 until a term
	// is loaded.
	DeliveryTerm 				 mDeliveryTerm	  = null;
	double 						 mMaxNetOrderValue				= 0;
	// Gains one entry per charged packing note and nothing here resets it, so repeated calls on
	// the same instance keep appending.
	StringBuilder remark = new StringBuilder();
	
	InvoiceLineSalesOrderPostageTransportCost() {
		super(5, 2);
	}

	@Override
	public void doGenerateDirectLines (InvoiceHeader invoiceHeader) throws ServerArchipelException {
		DTODirectLineGeneration dtoDirectLineGeneration = prepareDirectLineGeneration(invoiceHeader);
		if (!dtoDirectLineGeneration.isDirectLineGenerationResult()) {
			return;
		}
		Date startDate = null;
		Date endDate = null;
		custInvGen.write_debugMessage(2,
				  					  "Create SALES ORDER TRANSPORT COST LINE ");
		// Checking lines to be charged
		if (dtoDirectLineGeneration.getSalesAndCreditNotesLines() == null || dtoDirectLineGeneration.getSalesAndCreditNotesLines().isEmpty()) {
			custInvGen.write_debugMessage(2,
					  					  "No postage/transport costs found to be charged ");
			return;
		}
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<CostCenterReport>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<CostCenterInvoiceLine>();
		ArrayList<Long> workOrdersID = new ArrayList<Long>();
		ArrayList<WorkOrder> workOrders = new ArrayList<WorkOrder>();
		Iterator<WorkOrderLine> it = dtoDirectLineGeneration.getSalesAndCreditNotesLines().iterator();
		while (it.hasNext()) {
			WorkOrderLine wol = it.next();
			// Builds duplicate-free ID and work order lists, because many lines share one work
			// order; the ID list drives the packing note query and getWO searches the work order
			// list.
			if (!workOrdersID.contains(wol.getWorkOrder().getID()))
				workOrdersID.add(wol.getWorkOrder().getID());
			if (!workOrders.contains(wol.getWorkOrder()))
				workOrders.add(wol.getWorkOrder());
		}
		double amount = insertandCalculateLinesValueInCostCenterReportAndLines(startDate,
		                            endDate,
		                            costCenterReportLines,
		                            costCenterInvoiceLines,
		                            workOrdersID,
		                            workOrders);
		// Nothing is created unless at least one packing note charged a positive cost.
		if (amount > 0)
			createLinePostage(invoiceHeader, costCenterReportLines, costCenterInvoiceLines, remark, amount);
	}
	
	private double insertandCalculateLinesValueInCostCenterReportAndLines(Date startDate, Date endDate, ArrayList<CostCenterReport> costCenterReportLines, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines, ArrayList<Long> workOrdersID, ArrayList<WorkOrder> workOrders) throws ServerArchipelException {
		ArrayList<PackingNote>	packingNotes = pdPackingNote.getPackingNotesForTransportCost(workOrdersID, startDate, endDate);
		double amount = 0D;
		Iterator<PackingNote>itpn = packingNotes.iterator();
		while (itpn.hasNext()){
			PackingNote pn = itpn.next();
			WorkOrder wo = pn.getSalesNote();
			// Uses the collected work order instance rather than the one attached to the packing
			// note; notes whose work order has theoretical weight 0 are skipped.
			WorkOrder woTmp = getWO(workOrders, wo.getID());
			if (woTmp.getTheoreticalWeight() == 0){
				continue;
			}
			wo = woTmp;
			mWeight = garmentService.getSalesOrderLinesWeight(wo.getID());
			// A stored transport cost other than -999.0 is used as is; otherwise it is computed by
			// the garment service.
			if (wo.getTransportCosts() != -999.0)
				mTransportCost = wo.getTransportCosts();
			else
				mTransportCost = garmentService.getSalesOrderTransportCosts(wo.getID(), -1L);
			
			// Price per kg for the delivery term, based on the current date
			mUnitPrice = garmentService.getSalesOrderDeliveryTermUnitPrice(wo.getID(),
			                                                               mWeight,
			                                                               new Date(System.currentTimeMillis()));
			
			double salesOrderLinesTotalAmount = garmentService.getSalesOrderLinesTotalAmount(wo.getID());
			double salesOrderLinesTotalDiscount = garmentService.getSalesOrderLinesTotalDiscount(wo.getID());
			double salesOrderLinesEmblemTotalAmount = garmentService.getSalesOrderLinesEmblemTotalAmount(wo.getID());
			double salesOrderLinesEmblemTotalDiscount = garmentService.getSalesOrderLinesEmblemTotalDiscount(wo.getID(), -1L);
			
			double subTotal1 = salesOrderLinesTotalAmount - salesOrderLinesTotalDiscount + salesOrderLinesEmblemTotalAmount - salesOrderLinesEmblemTotalDiscount;
			double mGeneralOrderDiscount = subTotal1 * wo.getDiscountPercentage() / 100;
			
			double subTotal2 = subTotal1 - mGeneralOrderDiscount;
			mNetSalesOrderAmount = subTotal2 + mTransportCost;
			
			
			if (wo.getDeliveryTerms() != null && wo.getDeliveryTerms().getID() != 0){
				mDeliveryTerm = wo.getDeliveryTerms();
				pdDeliveryTerm.load(mDeliveryTerm);
				mMaxNetOrderValue				= mDeliveryTerm.getMaxNetOrderValue();				
			}
			// Calculated transport costs are not charged when the order value exceeds the delivery term maximum
			if (wo.getTransportCosts() == -999 && mNetSalesOrderAmount > mMaxNetOrderValue){
				mChargeTransportCost = 0;
			}	
			else{
				mChargeTransportCost = mTransportCost;
			}
			custInvGen.write_debugMessage(2, 
					  					  "Process PackingNote= " + pn.getNoteNumber() + ", SalesNote= " + wo.getWorkOrderNumber());
			custInvGen.write_debugMessage(4, 
					  					  "DeliveryTerm= " + (mDeliveryTerm != null ? mDeliveryTerm.getCode():"") +
					  					  ", MaxNetOrderValue= " + mMaxNetOrderValue +
					  					  ", OrderWeight= " + mWeight +
					  					  ", PrintDate= " + wo.getRequestDate() +
					  					  ", UnitPrice= " + mUnitPrice +
					  					  ", NetSalesOrderAmount= " + mNetSalesOrderAmount +
					  					  ", CalculatedTransportCosts= " + mChargeTransportCost);
			// Logged whenever the maximum is exceeded, even when a stored cost is still charged.
			if (mNetSalesOrderAmount > mMaxNetOrderValue)
				custInvGen.write_debugMessage(2, 
						  					  "No postage/transport costs may be charged because the total order value exceeds the maximum amount as defined for the delivery term");
			
			// Only positive charges reach the total and both cost center lists; report entries are
			// keyed by cost center and the week-year and week number of the packing note's
			// delivery date.
			if (mChargeTransportCost > 0) {
				// Initialisation cost center report and invoice line
				amount += mChargeTransportCost;
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, 				                                                
						wo.getDistributionPoint().getCostCenter() ,
						ABSDateUtils.getYearNumberOfWeek(pn.getDeliveryDate()), 
						ABSDateUtils.getWeekNumber(pn.getDeliveryDate()), 
						mWeight, 
						mChargeTransportCost);
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, 
											         wo.getDistributionPoint().getCostCenter(), 
											         mWeight, 
											         mChargeTransportCost, 
											         false);
				// Appended without a separator, so entries for several packing notes run together.
				remark.append(MessageFormat.format("Sales# {0}, delivery via DNote# {1}", 
										           wo.getWorkOrderNumber(),
										           pn.getNoteNumber()));
			}
		}
		return amount;
	}
	
	private void createLinePostage(InvoiceHeader invoiceHeader, ArrayList<CostCenterReport> costCenterReportLines, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines, StringBuilder remark, double amount) throws ServerArchipelException {
		InvoiceLineTaxes invLineTax = Main.getBean(InvoiceLineTaxes.class);
		// Reference and description come from the last loaded delivery term, the description in
		// the session language, with empty strings when no term was loaded.
		InvoiceLine invLine = createVariousInvoiceLine(
				custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(16), // invoiceLineType
				invoiceHeader,    // invoiceHeader
				mDeliveryTerm != null ? mDeliveryTerm.getCode() : "",                // referenceInvLine
				mDeliveryTerm != null && mDeliveryTerm.getDescription(session.getCurrentLanguage()) != null ? mDeliveryTerm.getDescription(session.getCurrentLanguage()).getDescription() : "",  // description
				mWeight,  // weight
				0D, // surface
				0D, // totalArea
				ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),   // totalValue
				mUnitPrice,   // unitPrice
				invoiceHeader.getInvoiceBusinessUnit().getID(),     // salesFigureGroupID
				"", // serialNumber
				0D,
				0D,
				0,
				0D
		);  
		// Subtype 2 matches the "16*2" key used for the tax group lookup below.
		invLine.setInvoiceLineSubType(2L);
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		invLine.setRemark(remark.toString());
		TaxGroup taxGroup = null;
		HashMap<Integer, TaxGroup> taxGroups = invLineTax.getTaxGroupPerInvoiceLineType(custInvGen, null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID(), false);
		HashMap<String, TaxGroup> taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
		// A tax group specific to type 16, subtype 2 wins; otherwise the type 16 group is used,
		// and the line gets null if neither exists.
		if(taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()){
			String key = "16*2";
			taxGroup = taxGroupPerInvoiceLineSubtype.get(key);
		}
		if (taxGroup == null)
			taxGroup = taxGroups.get(16);
		invLine.setTaxGroup(taxGroup);
	}
	
	// Linear search by ID; returns null when no work order in the list matches.
	private WorkOrder getWO(ArrayList<WorkOrder> array, long workOrderID){
		Iterator<WorkOrder> it = array.iterator();
		while (it.hasNext()){
			WorkOrder wo = it.next();
			if (wo.getID() == workOrderID)
			  return wo;
		}
		return null;
	}

}
