/*
 * Turns the customer's miscellaneous charges into invoice lines of line type 15, one line per
 * charge. Both generators read the same MISCLINES collection from the customer invoice generator
 * and stop early when type 15 is not defined for it. The direct generator builds each line in one
 * call, then sets its discount, billed quantity and next line number. The periodical generator
 * copies more of each charge onto the line, books it to a cost center for the charge's creation
 * week, and finally hands the whole collection to the processed invoice entities.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class InvoiceLineMiscellaneous extends AbstractInvoiceLineGenerator {

	/**
	 * Passes 15, the same line type that both generators below check before doing any work.
	 */
	InvoiceLineMiscellaneous()  { super(   15, 0);  }


	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if(!custInvGen.isInvoiceLineTypeDefined(15) ) return;

		// The list is raw, and each element is read as a MiscellaneousCharge, so any other element
		// type fails when the loop reaches it.
		ArrayList misclines = custInvGen.getInitialCollection(CustomerCollection.MISCLINES);

		// A null collection creates no lines and logs nothing.
		if(misclines != null){
			custInvGen.write_debugMessage(2, "CREATE MISCELLANEOUS LINES ");
			
			Iterator<MiscellaneousCharge> itMiscLines = misclines.iterator();

			// Fetched once and passed unchanged to every line built in the loop.
			HashMap<SpecialCharge, Double> custSpecChargeAmounts = invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer());
			// payment method 1 means billed in advance
			boolean extend = settingsAndModules.isDeliveryDaysUS() ? true : invoiceHeader.getCustomer().getPaymentMethod() == 1;  
			while(itMiscLines.hasNext()) {
				MiscellaneousCharge mc = itMiscLines.next();
				// The customer's special charges registered under line type 15 are passed with
				// each line.
				InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader,
						null,
						mc.getDescription(),
						mc.getAmount(),
						0.0,
						extend,
						mc.getTaxGroup(),
						null,
						mc.getTurnoverGroup(),
						mc.getPrice(),
						invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(15),
						custSpecChargeAmounts, session.getCurrentBusinessUnit().getID(), 0,0);
				invLine.setDiscountPercentage(mc.getDiscount());
				invLine.setBilledQty(mc.getQuantity());
				// The line number comes from a counter shared through invoiceEntities, so each
				// charge takes the next free number.
				invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

			}
		} 

	}


	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader)  throws ServerArchipelException {
		if(!custInvGen.isInvoiceLineTypeDefined(15) ) return;

		ArrayList misclines = custInvGen.getInitialCollection(CustomerCollection.MISCLINES);
		custInvGen.write_debugMessage(2, "CREATE MISCELLANEOUS LINES ");

		// Fetched once per call and used for every charge that has no cost center of its own.
		CostCenter defaultCostCenter = custInvGen.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());
		Iterator itMiscLines = misclines.iterator();
		boolean extend = custInvGen.getSettingOrModule().isDeliveryDaysUS() ? true : invoiceHeader.getCustomer().getPaymentMethod() == 1;  
		while(itMiscLines.hasNext()) {
			MiscellaneousCharge mc = (MiscellaneousCharge) itMiscLines.next();

			// The charge's own business unit wins; without one, the invoice's business unit is
			// used.
			InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceHeader,
					"",
					mc.getDescription(),
					mc.getQuantity(),
					0.0,
					0.0,
					mc.getAmount(),
					0.0,
					mc.getBusinessUnit() != null ? mc.getBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID(),
					"",0.0,0.0,0,0.0);
			invLine.setPnReference(mc.getCustomerReference());
			invLine.setPrice(mc.getPrice());
			invLine.setDiscountPercentage(mc.getDiscount());
			invLine.setTurnoverGroup(mc.getTurnoverGroup());
			invLine.setTaxGroup(mc.getTaxGroup());				
			// Cost center records are keyed by the year number of the week and the week number of
			// the charge's creation date.
			createDefaultCostCenterRecords(invLine,
					mc.getCostCenter() == null ? defaultCostCenter : mc.getCostCenter(), 
							ABSDateUtils.getYearNumberOfWeek(mc.getCreationDate()),
							ABSDateUtils.getWeekNumber(mc.getCreationDate()));
		}
		// Stored after the loop, so the processed entities receive the full collection, including
		// charges that produced lines.
		invoiceEntities.getProcessedInvoiceEntities().setMiscLines(misclines);	
		

	}




}
