/*
 * Creates the direct replacement line (line type 7) for one customer item and records a matching
 * not-charged line. It stops early unless line type 1 or 2 is defined and the item's replacement
 * price is non-zero. Non-linen items and items without a wash or rent line are only logged as
 * warnings. Under US delivery days, the billed quantity can include replacements already generated
 * since the last billing date. The handling-charge mode setting chooses which date is used. The
 * method also reads the inherited replaceAmount, taxGroup, specialCharges, custSpecChargeAmounts
 * and customer, none of which are set in this class.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Replacement Lines
 * 
 * GENERATES ONLY DIRECT LINES
 */
@Service 
@Scope(value = "prototype")
public class InvoiceLineReplace extends AbstractInvoiceLineGenerator_PLPCbased {

	/**
	 * Passes 7, the same replacement line type that is checked before creating the line.
	 */
	InvoiceLineReplace() { super(  7, 0); }


	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)	throws ServerArchipelException {
		// Returns only when both line types 1 and 2 are undefined; either one is enough to
		// continue.
		if( !custInvGen.isInvoiceLineTypeDefined(1)
				&& !custInvGen.isInvoiceLineTypeDefined(2) ) return;

		// Price index 3 is also used for the discount and for the not-charged line's price.
		if(plpc.isPriceZero(3)) {
			return;
		}

		Date lastCustomerInvoicedBillingDate = invoiceLineUtilityBean.getLastCustomerBillingDate(invoiceHeader, settingsAndModules);
		
		int directInvoiceHandlingCharges = settingsAndModules.getDirectInvoiceHandlingCharges();
		// Requires US delivery days. Handling mode 0 always extends, mode 1 extends when the
		// customer is billed for linen on the invoice date, and mode 2 extends when this item is
		// billed on that date; any other mode gives false.
		boolean replaceExtend = 
			settingsAndModules.isDeliveryDaysUS()
			&& (directInvoiceHandlingCharges == 0
					 || (directInvoiceHandlingCharges == 1
					 && invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate()))  
					 || (directInvoiceHandlingCharges == 2
							 && plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())));
		if(isInvoiceLineTypeDefined(7)
				&& plpc.shouldInvoice(7, 0)) {
			if(plpc.getProduct().getTypeOfMerchandise() != 1) {
				custInvGen.write_warningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Replacement ignored. This is not linen. Quantity = "+replaceAmount);
			} else if(!invoiceLineUtilityBean.existsWashOrRentLine(plpc, invoiceHeader) ) {
				custInvGen.write_warningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Replacement ignored. Neither rent nor wash created.");
			} else  {
				//CREATE REPLACEMENT LINE
				double price = retrieveChargeReplacementBasedRVPrice(plpc);
				double discount = plpc.getCurrentDiscountValue(3);
				double replaceAmountBilled = 0;
				if(settingsAndModules.isDeliveryDaysUS() && replaceExtend) {
					// Mode 0 leaves replaceAmountBilled at 0, so the line bills replaceAmount
					// alone.
					if(directInvoiceHandlingCharges != 0) {
						if(directInvoiceHandlingCharges == 1) {
							// Mode 1 adds the amount generated between the last customer billing
							// date, or seven days before the invoice date, and the invoice date.
							replaceAmountBilled = replaceAmount + pdInvoiceLine.getBilledAmountReplacementGenerated(customer.getID(),
										plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(),
										0,
										lastCustomerInvoicedBillingDate != null ? lastCustomerInvoicedBillingDate :  ABSDateUtils.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7),
										invoiceHeader.getInvoiceDate(), 
										!replaceExtend);
						} else  {
							Date lastInvoicedBillingDateForPLPC = null;
							// The item's own last invoiced date is looked up only when the
							// customer has some replacement already invoiced.
							if(pdInvoiceLine.existsReplacementInvoicedForCustomer(customer.getID())) {
								lastInvoicedBillingDateForPLPC = pdInvoiceLine.getLastInvoicedBillingDateForPLPC(customer.getID(),
										plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID());
							}
							replaceAmountBilled = replaceAmount;
							if(lastInvoicedBillingDateForPLPC != null || replaceExtend) {
								// without an earlier invoiced date, fall back to the last seven days
								replaceAmountBilled = replaceAmount + pdInvoiceLine.getBilledAmountReplacementGenerated(customer.getID(),
										plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(),
										0,
										lastInvoicedBillingDateForPLPC != null ? lastInvoicedBillingDateForPLPC :  ABSDateUtils.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7),
										invoiceHeader.getInvoiceDate(), !replaceExtend);
							}
						}
					}
				}

				// A line is created only when the data check passes and at least one amount is
				// non-zero. For example, replaceAmount 0 with 4 already generated still creates a
				// line billing 4.
				if(invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price, replaceAmount,"Replace", invoiceHeader.getCustomer().getNumber())
						&& (replaceAmountBilled != 0 || replaceAmount != 0)) {		
					InvoiceLineProduct replaceInvoiceLine = createProductInvoiceLineUS(
							invoiceHeader, 
							plpc.getProduct(),
							plpc.getSizeDefinition(),
							plpc.getFinishingMethod(),
							plpc.getCustomCode(),
							plpc.getCustomDescription(),
							plpc.getBillingMethod(),
							plpc.getSoilCountMethod(),
							price,
							discount,
							replaceAmount,
							replaceAmountBilled != 0 ? replaceAmountBilled : replaceAmount,
							0,
							true,
							taxGroup, 
							PersistentObject.union(specialCharges, invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(7)),
							custSpecChargeAmounts,
							price,
							true,
							plpc.getProcessBU_ID(), 
							plpc,
							false);
					replaceInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber ());
					replaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

					// Applies the special size group price using price index 3.
					setSpecialSizeGroupPrice(
							replaceInvoiceLine,
							plpc,
							invoiceHeader,
							3);

					invoiceHeader.getInvoiceLines().add(replaceInvoiceLine);		
					// The extend flag is set after the line has already been added to the header.
					replaceInvoiceLine.setExtend(replaceExtend);


					// Skipped when the customer charges residual value for non-garments. The cast
					// truncates a fractional quantity, so 2.5 becomes 2.
					if(!customer.getCustomerGeneral().isNonGarmentChargeResidualValue()) {			
						DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLineInput = new DTONotChargedInvoiceLineInput();
						// The amount argument is evaluated after the earlier calls in the chain,
						// because Java runs each call and its arguments left to right. So it reads
						// back the price and bill quantity set just before it.
						dtoNotChargedInvoiceLineInput.setPlpc(plpc)
						.setWearerInventory(null)
						.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(7).getID())
						.setInvoiceLineSubType(0L)
						.setNoChargeReason(getNoChargeReasonForCustomer(invoiceHeader))
						.setBillQuantity((int) (replaceAmountBilled != 0 ? replaceAmountBilled : replaceAmount ))
						.setPrice(plpc.getCurrentPriceValue(3))
						.setAmount(
								calculateRoundAmount(invoiceHeader, plpc.getFinishingMethod(), dtoNotChargedInvoiceLineInput.getPrice(), 
										discount, dtoNotChargedInvoiceLineInput.getBillQuantity()));
						// The not-charged line is kept with the processed entities, not on the
						// invoice header.
						invoiceEntities.getProcessedInvoiceEntities()
							.getNotChargedInvoiceLineCollection()
							.add(createNotChargedLossInvoiceLine(dtoNotChargedInvoiceLineInput));
					}
				} 
			}
		} 

	}

	@Override
	protected String getClassName() {		return "Replace";	}
	
	

}
