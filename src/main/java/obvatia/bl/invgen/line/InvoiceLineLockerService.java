/*
 * Builds the periodic locker service charge for a customer invoice from the delivery notes already
 * collected for the run. Each note adds either its locker count or its garments-in-locker count,
 * depending on the customer's charge setting. That quantity is accumulated into three parallel
 * lists: cost center report lines, cost center invoice lines and activities per processing
 * business unit. One price from the customer's locker price table is then applied, creating either
 * one invoice line per cost center or one line for the whole invoice. Each line is linked to the
 * matching entries of the three lists.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.invgen.comparator.ComparatorDistributionPoint;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.customer.IPDCustomerLockerPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The invoice line locker service.
 */
@Service
@Scope("prototype")
public class InvoiceLineLockerService extends AbstractInvoiceLineGenerator {
	
	/**
	 * Supplies the customer's locker price, queried once per invoice with the invoice end date
	 * after all quantities have been gathered.
	 */
	private IPDCustomerLockerPrice		pdCustomerLockerPrice;
	
	InvoiceLineLockerService() {
		// 21 is the same invoice line type number that is checked before generating and used to
		// fetch the per-cost-center line description.
		super(21, 0);
	}

	/**
	 * Produces nothing; locker service lines come only from the periodical pass below.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
	}
	
	/**
	 * Returns without a line when line type 21 is not defined for the run or the customer has no
	 * locker management record; a charge service setting of 0 also yields no line.
	 */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if(!custInvGen.isInvoiceLineTypeDefined(21) || invoiceHeader.getCustomer().getCustomerLockerManagement() == null)
			return;
		if(invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeService() != 0) {
			custInvGen.write_debugMessage(1,"Create LOCKER_SERVICE Invoice Line");
			createLockerServiceInvoiceLines(invoiceHeader);
		}
	}
	
	protected void createLockerServiceInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException{
		// Only delivery notes drive this charge; with none collected, no line is created.
		ArrayList deliveryNotes = custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		if(deliveryNotes == null || deliveryNotes.isEmpty())
			return;
		ArrayList<CostCenterReport> costCenterReportLines =  new ArrayList<CostCenterReport>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines =  new ArrayList<CostCenterInvoiceLine>();
		ArrayList<InvoiceLineActivity> invoicelineActivitiesPerProcBU = new ArrayList<InvoiceLineActivity>();
		PackingNote packNote;
		// Taken from the first note that has lines or containers, even if that note contributes
		// zero quantity, and used as the processing unit of every line created here.
		BusinessUnit processBU = null;
		List<DistributionPoint> distributionPoints = null;
		
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		
		// Distribution points are loaded only when invoices are split per cost center (setting 2),
		// and they are sorted so cost centers are handled in the comparator's order.
		if(invoiceHeader.getCustomer().getSplitInvoices() == 2) {
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(),-1,-1,-1,-1,-1,-1,-1, -1);
			Collections.sort(distributionPoints, new ComparatorDistributionPoint());
		}
		
		Iterator itLines = deliveryNotes.iterator();
		while(itLines.hasNext()) {
			packNote = (PackingNote) itLines.next();
			// A note is skipped only when both its lines and its containers are missing; a note
			// with either one still counts.
			if(packNote.getAllPackingNoteLines() == null &&	packNote.getAllPNContainers() == null)
				continue;
			
			custInvGen.write_debugMessage(4,"Note="+packNote.getNoteNumber()+", "+"date="+packNote.getDeliveryDate()+", "+"noOfLockers="+packNote.getNoOfLockers()+", "+"noOfGarmentsInLocke="+packNote.getNoOfGarmentsInLocker()+", "+"processOnBU_ID="+packNote.getProcessBU().getID());
			int qty = 0;

			if(processBU == null)
				processBU = packNote.getProcessBU();
			// Charge setting 1 bills lockers and 2 bills garments in lockers; any other non-zero
			// value leaves qty at 0, so the note adds nothing.
			if(invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeService() == 1)
				qty = packNote.getNoOfLockers();
			else if(invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeService() == 2)
				qty = packNote.getNoOfGarmentsInLocker();
			
			// Notes with zero quantity are kept out of all three lists. The activity entry carries
			// the cost center only when splitting per cost center, so it can be extracted per cost
			// center later; otherwise null is passed as its cost center.
			if(qty != 0) {
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines,packNote.getDistributionPoint().getCostCenter(), packNote.getDeliveryDate(), qty);
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,packNote.getDistributionPoint().getCostCenter(), qty);
				ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU,packNote.getProcessBU(),(invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : packNote.getDistributionPoint().getCostCenter()), packNote.getDeliveryDate(), qty);
			}
		}
		
		// Nothing chargeable was found, so there is no price lookup and no line.
		if(costCenterReportLines == null || costCenterReportLines.isEmpty()) 
			return;

		
		IPOPrice poPrice = pdCustomerLockerPrice.getActualPrice(invoiceHeader.getCustomer().getID(),invoiceHeader.getEndDate(),2);	

		// -999.0 marks a missing price; it is still passed to the processing calls and stored on
		// the line, but the amount is forced to 0.
		double price = poPrice == null ? -999.0 : poPrice.getPrice();
		double quantity;
        double amount;
				    	
		// Per-cost-center lines are made only when splitting is on and there are at least two
		// distribution points; a single point falls through to the one-line branch.
		if(invoiceHeader.getCustomer().getSplitInvoices() == 2 &&  (distributionPoints != null && distributionPoints.size() > 1)) {
			
			Iterator itCC = distributionPoints.iterator();
			ArrayList<CostCenter> processedCostCenter = new ArrayList<CostCenter>();
			while(itCC.hasNext()) {
				CostCenter costCenter = ((DistributionPoint) itCC.next()).getCostCenter();
				// Several distribution points can share a cost center, and this list ensures each
				// cost center yields at most one line.
				if(processedCostCenter.contains(costCenter)) {
					continue;
				}
				
				List<CostCenterReport> costCenterReportLinesSplit = ccrp.extractCostCenterReport(costCenterReportLines, costCenter.getID());
				List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(costCenterInvoiceLines,costCenter.getID());
				List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplit = ila.extractILABasedOnCostCenter(invoicelineActivitiesPerProcBU, costCenter.getID());
			
				// A cost center without any delivered quantity gets no line, but it is marked so
				// it is not looked up again.
				if(costCenterReportLinesSplit == null || costCenterReportLinesSplit.isEmpty()) {
					processedCostCenter.add(costCenter);
					continue;
				}
			       // next we calculate total invoice line quantity, depending on the customer decimals behaviour
		    	quantity = ccrp.processCostCenterReport(costCenterReportLinesSplit, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);

		    	// For example, price 1.50 and quantity 8 give 12.0, which is rounded to the
		    	// currency's invoice decimals when the line is created.
		    	amount = poPrice == null ? 0 :  price * quantity;
		    	
				ccil.processCostCenterInvoice(costCenterInvoiceLinesSplit, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0D);	
				ila.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBUSplit,price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), 1, 1.0D);
				
			    InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, res.getString("LOCKER_SERVICE"), getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(Integer.valueOf(21)), invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()), quantity, 0.0, 0.0, ABSNumberUtils.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0.0, (processBU != null ? processBU.getID() : -1), "", 0.0, 0.0, 0, 0.0);	    	
			    
			    invLine.setPrice(price);
			    // Links the report, invoice and activity entries extracted for this cost center to
			    // the new line.
			    setAllRelatedInfo(costCenterReportLinesSplit, costCenterInvoiceLinesSplit, invoiceLineActivitiesPerProcBUSplit, invLine);				   
			    
			    
			    processedCostCenter.add(costCenter);				}
		}
		else {

	       // next we calculate total invoice line quantity, depending on the customer decimals behaviour
	    	quantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1);

	    	amount = poPrice == null ? 0 :  price * quantity;
	    	
			// Same steps as the split branch, but over all collected entries, producing a single
			// invoice line.
			ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0D);	
			ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU,price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0D);
			
		    InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, res.getString("LOCKER_SERVICE"), getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()), quantity, 0.0, 0.0, ABSNumberUtils.round(amount,invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0.0, (processBU != null ? processBU.getID() : -1), "", 0.0, 0.0, 0, 0.0);	    	
		    
		    invLine.setPrice(price);
		    // Links every collected entry to the single line.
		    setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU, invLine);
		}	    
	}  	
}
