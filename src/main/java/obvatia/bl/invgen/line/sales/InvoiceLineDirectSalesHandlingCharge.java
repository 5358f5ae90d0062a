/*
 * Builds one handling-charge invoice line for direct sales. Each sales or credit-note work order
 * line yields a percentage of its net value, the results are summed and, when the sum is positive,
 * a single line with its tax group is added to the invoice. doGenerateDirectLines drives the flow,
 * calculateAmount combines getLineAmount and getEmblemAmount for each line, and createLine then
 * createTaxLine build the result. Line numbering comes from the shared invoiceEntities counter, so
 * the created line takes the next number in the invoice.
 */
package obvatia.bl.invgen.line.sales;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.DTODirectLineGeneration;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope (value = "prototype")
public class InvoiceLineDirectSalesHandlingCharge extends AbstractInvoiceLineGenerator {

	InvoiceLineDirectSalesHandlingCharge() 	{
		super(5, 3);
	}

	@Override
	public void doGenerateDirectLines (InvoiceHeader invoiceHeader) throws ServerArchipelException {
		DTODirectLineGeneration dtoDirectLineGeneration = prepareDirectLineGeneration(invoiceHeader);
		if (!dtoDirectLineGeneration.isDirectLineGenerationResult()) {
			return;
		}
		custInvGen.write_debugMessage(2,
		                              "Create DIRECT SALES HANDLING CHARGE LINE ");
		// Checking lines to be charged
		if (dtoDirectLineGeneration.getSalesAndCreditNotesLines() == null || dtoDirectLineGeneration.getSalesAndCreditNotesLines().isEmpty()) {
			custInvGen.write_debugMessage(2,
					  "No DIRECT SALES HANDLING CHARGE LINE to be charged ");
			return;
		}
		int priceDecimals = invoiceHeader.getCurrency().getDecimals();
		int amountDecimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		
		// Sums the per-line charges; a line excluded by the delivery note filter, with a -999.0
		// percentage or of an origin other than 6 or 7 contributes 0.
		double amount = dtoDirectLineGeneration.getSalesAndCreditNotesLines().stream().mapToDouble(t -> calculateAmount(t, priceDecimals, amountDecimals)).sum();
		
		if (amount > 0)
			createLine(invoiceHeader, amount);
		
	}
	
	private void createLine(InvoiceHeader invoiceHeader, double amount) throws ServerArchipelException {
		// The description is looked up for line type 16, subtype 3, in the customer's language,
		// matching the subtype set on the line below.
		String description = invoiceLineUtilityBean.getInvLineSubTypeDescription(custInvGen.getInvoiceEntities().getInvoiceLineSubtypeDescriptionHS(16, 3), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
    	
		if (amount > 0D) {
			InvoiceLine invLine = createVariousInvoiceLine(
					custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(16), // invoiceLineType
					invoiceHeader,    // invoiceHeader
					"",               // referenceInvLine
					description,  // itemDesc
					0D,  // weight
					0D, // surface 
					0D, // totalArea 
					ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),   // totalValue
					0D,   //  unitPrice
					invoiceHeader.getInvoiceBusinessUnit().getID(),     // salesFigureGroupID
					"", // serialNumber
					0D,
					0D,
					0,
					0D
			);
			invLine.setInvoiceLineSubType(3L);
			// Takes the next number from the shared counter, so line numbers follow the order in
			// which generators create lines.
			invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			createTaxLine(invoiceHeader, invLine);
		}
	}
	
	private double calculateAmount(WorkOrderLine wol, int priceDecimals, int amountDecimals) {
		WorkOrder wo = wol.getWorkOrder();
		// When the run is limited to delivery notes, a line counts only if its work order has
		// packing note lines in those notes; without that limit every line counts.
		List<Long> deliveryNotesIDs = custInvGen.getParam().getDeliveryNotes() !=null ? custInvGen.getParam().getDeliveryNotes().stream().map(t -> t.getID()).collect(Collectors.toList()) : null;
		if (deliveryNotesIDs != null) {
			ArrayList<Long> workOrders = new ArrayList<Long>();
			workOrders.add(wo.getID());
			List<PackingNoteLine> packingNoteLines = null;
			try {
				packingNoteLines = pdPackingNoteLine.getPackingNoteLinesForSalesOrderDiscount(workOrders,  null, null, deliveryNotesIDs);
			} catch (ServerArchipelException e) {
				// A failed lookup is only logged and leaves the list null, so this line yields 0
				// instead of aborting the whole invoice.
				custInvGen.write_debugMessage(2, "Process Wo failed= " + wo.getWorkOrderNumber());
				/*
				 * Data error. Ignore line to continue
				 */
			}
			if (packingNoteLines == null || packingNoteLines.isEmpty())
				return 0D;
		}

		double amount = getLineAmount(wol, priceDecimals, amountDecimals);
		
		amount = getEmblemAmount(wol, priceDecimals, amount);
		
		// Example: line plus emblem amount 200.00 at 5 percent gives 10.00; this value is not
		// rounded here, only the summed total is rounded in createLine.
		if (wo.getDirectSalesHandlingChargePerc() != -999.0) {
			double amountLine = ((amount) * wo.getDirectSalesHandlingChargePerc()) / 100;
			custInvGen.write_debugMessage(2, "Process SalesNote= " + wo.getWorkOrderNumber());
			custInvGen.write_debugMessage(4, "HandlingChargeAmount = " + amountLine);
			return amountLine;
		}
		else
			return 0D;
	}

	private double getLineAmount(WorkOrderLine wol, int priceDecimals, int amountDecimals) {
		double netSalesPrice = -999;
		// Only origins 6 and 7 get a net price and a quantity (filled for 6, returned for 7); any
		// other origin keeps quantity 0, so its amount is 0.
		if (wol.getWorkOrder().getOrigin() == 6 || wol.getWorkOrder().getOrigin() == 7)
			netSalesPrice = ABSNumberUtils.round(wol.getSalesPrice()
				   						 * ((100 - wol.getDiscount()) / 100), priceDecimals);
		
		int billQty = 0;
		if (wol.getWorkOrder().getOrigin() == 6) {
			billQty = wol.getQuantityFilled();
		} else if (wol.getWorkOrder().getOrigin() == 7) {
			billQty = wol.getQuantityReturned();
		} 
		
		
		double amount = billQty * netSalesPrice;
		
		// Divides only for a factor above 1; example: net price 18.00, 5 filled, factor 2 gives
		// 90.00 / 2 = 45.00 before rounding to amount decimals.
		if (wol.getFinishingMethod().getPriceFactor() > 1)
			amount /= (double) wol.getFinishingMethod().getPriceFactor();
		
		amount = ABSNumberUtils.round(amount, amountDecimals);
		return amount;
	}

	private double getEmblemAmount(WorkOrderLine wol, int priceDecimals, double amount) {
		if (wol.getAllEmblems() != null) {
			Iterator<WorkOrderLineEmblem> itEmblems = wol.getAllEmblems().iterator();
			while (itEmblems.hasNext()) {
				WorkOrderLineEmblem wole = itEmblems.next();
				// Emblem prices use the work order line's discount; each emblem adds issued
				// quantity times its rounded net price, and the sum is not rounded again to amount
				// decimals.
				double netSalesPriceEmblem = ABSNumberUtils.round(wole.getSalesPrice() * ((100 - wol.getDiscount()) / 100), priceDecimals);
				amount += wole.getQtyIssued() * netSalesPriceEmblem;
			}
		}
		return amount;
	}
	
	private void createTaxLine(InvoiceHeader invoiceHeader, InvoiceLine invLine)throws ServerArchipelException {
		InvoiceLineTaxes invLineTax = Main.getBean(InvoiceLineTaxes.class);
		TaxGroup taxGroup = null;
		HashMap<Integer, TaxGroup> taxGroups = invLineTax.getTaxGroupPerInvoiceLineType(custInvGen, null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID(), false);
		HashMap<String, TaxGroup> taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
		if(taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()){
			// A tax group specific to type 16, subtype 3 takes precedence; otherwise the type 16
			// group applies, and if neither exists the line's tax group is set to null.
			String key = "16*3";
			taxGroup = taxGroupPerInvoiceLineSubtype.get(key);
		}
		if (taxGroup == null)
			taxGroup = taxGroups.get(16);
		invLine.setTaxGroup(taxGroup);
	}
	
}
