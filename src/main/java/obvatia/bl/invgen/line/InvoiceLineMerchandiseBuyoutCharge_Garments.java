/*
 * Bills merchandise buyout charges for garments of one product-list entry (PLPC) on an invoice, as
 * line type 9 and subtype 31. The charged items come from two maps keyed by WearerInventory, one
 * holding unique items and one holding non-unique items. The unique pass runs first and also
 * absorbs the non-unique items under the same key, removing them from their map. The non-unique
 * pass then bills only what is left. Each billed key yields one invoice line, and its items are
 * linked to that line and recorded as processed.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.scan.NonUniqueItemMBYO;
import obvatia.bl.scan.UniqueItemMBYO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the container hand out a new instance per lookup, so the customer field
 * assigned during generation belongs to that instance only.
 */
@Service
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class InvoiceLineMerchandiseBuyoutCharge_Garments extends
												AbstractInvoiceLineGenerator_PLPCbased {
	/**
	 * Defaults to type 9, the same type whose definition is checked before billing and whose
	 * customer special charges are merged into every line.
	 */
	InvoiceLineMerchandiseBuyoutCharge_Garments() {
		this(9, 31);
	}

	InvoiceLineMerchandiseBuyoutCharge_Garments(int invoiceLineType, int invoiceLineSubType)  {
		super(invoiceLineType, invoiceLineSubType);
	}

	@Override
	protected String getClassName() {
		return "Merchandise Buyout Charge Garments";
	}

	/**
	 * Builds lines only when all of these hold: line type 9 is defined, the buyout module is on,
	 * the customer's extra info exists and has the buyout flag set, and this PLPC's
	 * return-to-stock setting is 4. Otherwise it only logs a level-3 debug message.
	 */
	@Override
	protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		if (custInvGen.isInvoiceLineTypeDefined(9)
				&& settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE) && invoiceHeader.getCustomer()
				.getCustomerExtraInfo() != null && invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge()
				&& (plpc.getAllowReturnToStock() == 4)) {

			// unique MBYO items, if any
			List uniqueItemMBYOLinesCollection = custInvGen
					.getInitialCollection(CustomerCollection.MBYO_UNIQUE_GARMENTS);
			// non-unique MBYO items, if any
			List nonUniqueItemMBYOLinesCollection = custInvGen
					.getInitialCollection(CustomerCollection.MBYO_NONUNIQUE_GARMENTS);
			// A map stays null when its collection is missing or empty, and each later step is
			// skipped for a null map.
			Map<WearerInventory, ArrayList<UniqueItemMBYO>> uniqueItemMBYOLinesMap = null;
			Map<WearerInventory, ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap = null;

			// if exists uniqueMBYO[] then generate invoice lines for unique MBYO
			// and affected NonUniqueMBYO
			if (uniqueItemMBYOLinesCollection != null
					&& !uniqueItemMBYOLinesCollection.isEmpty()) {
				// Only the first element of the collection is read, and it must be a HashMap keyed
				// by WearerInventory or the cast fails.
				uniqueItemMBYOLinesMap = (HashMap) uniqueItemMBYOLinesCollection.get(0);
			}
			if (nonUniqueItemMBYOLinesCollection != null
					&& !nonUniqueItemMBYOLinesCollection.isEmpty()) {
				nonUniqueItemMBYOLinesMap = (HashMap) nonUniqueItemMBYOLinesCollection
						.get(0);
			}
			// create for unique MBYO (considered affected non unique MBYO toward matchKey)
			if (uniqueItemMBYOLinesMap != null) {
				// The unique pass must run first, because it removes the non-unique entries it
				// bills. Swapping the order would bill those items twice.
				createUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, uniqueItemMBYOLinesMap, nonUniqueItemMBYOLinesMap);
			}
			// here are only nonUniqueMBYO[] that are not generated with UniqueMbyo
			if (nonUniqueItemMBYOLinesMap != null) {

				createNonUniqueItemMBYOInvoiceLines(plpc, invoiceHeader,
						nonUniqueItemMBYOLinesMap);
			}
		} else {
			// The message reports the module and the customer flag, but not the line-type or
			// return-to-stock conditions that can also land here.
			custInvGen.write_debugMessage(3,
					"customer is not set up for MBYO : module "
							+ settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)
							+ " customer.MBYO: "
							+ (invoiceHeader.getCustomer().getCustomerExtraInfo() != null ? invoiceHeader
									.getCustomer().getCustomerExtraInfo()
									.isMerchandiseBuyoutCharge() : false));
		}
	}

	/**
	 * Builds one line per WearerInventory key that is non-null and matches this PLPC's product,
	 * size and finishing method. Keys that fail the match are left alone for other PLPCs.
	 */
	private void createUniqueItemMBYOInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
			Map<WearerInventory, ArrayList<UniqueItemMBYO>> uniqueItemMBYOLinesMap, Map<WearerInventory, ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap)
			throws ServerArchipelException {
		customer = invoiceHeader.getCustomer();
		for (Map.Entry<WearerInventory, ArrayList<UniqueItemMBYO>> key : uniqueItemMBYOLinesMap.entrySet()) {
			WearerInventory wInv = key.getKey();
			if (wInv != null
					&& invoiceLineUtilityBean.lineBelongToPLPC(plpc,wInv.getProduct(),wInv.getSizeDefinition(),wInv.getFinishingMethod()) ) {

				ArrayList<UniqueItemMBYO> uniqueItemMBYOLines = key.getValue();
				// The quantity counts unique items first. For example, 2 unique items plus 3
				// non-unique items under the same key bill 5.
				int billQuantity = uniqueItemMBYOLines.size();
				double price = plpc.getCurrentPriceValue(3); //Buyout_Charge
				// A positive buyout percentage lowers the price. A base of 20.0 with 25 percent
				// gives 20.0 * 75 / 100 = 15.0.
				if(plpc.getPlpcBudgetProtection()!=null
						&& plpc.getPlpcBudgetProtection().getMBYOPercentage()>0l){
					price=price*((Double)(100.0)-plpc.getPlpcBudgetProtection().getMBYOPercentage())/100.0;
				}

				if(nonUniqueItemMBYOLinesMap != null && nonUniqueItemMBYOLinesMap.get(wInv) != null){
					billQuantity += nonUniqueItemMBYOLinesMap.get(wInv).size();
				}
				// Under the US delivery-days setting, extend depends on whether the PLPC bills on
				// the invoice date. Otherwise it is true only for payment method 1.
				boolean extend = settingsAndModules.isDeliveryDaysUS() ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : (
									customer.getPaymentMethod() == 1);
				custInvGen.write_debugMessage(4,"Create MBYO charge invoice line: Product="+
						plpc.getProduct().getCode() + ", SizeDef="+plpc.getSizeDefinition().getCode() + ", FinMeth=" + plpc.getFinishingMethod().getCode()
                        + ", BilledQty=" + billQuantity + ", Price=" + price
                        + ", InvoiceLineSubType= "
                        + invoiceLineSubType);

				// A WearerInventory with ID 0 takes the PLPC's size definition instead of its own.
				// The undiscounted price is passed after the discounted one.
				InvoiceLineProduct mbyoInvoiceLine = createProductInvoiceLineUS(invoiceHeader,
				        plpc.getProduct(), (wInv.getID() == 0)?plpc.getSizeDefinition():wInv.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
				        plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0.0, 0.0,
				        billQuantity, billQuantity, extend, taxGroup,
				        PersistentObject.union(specialCharges,(List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(9)), custSpecChargeAmounts,
				        plpc.getCurrentPriceValue(3), true, plpc.getProcessBU_ID(), plpc, false);
				mbyoInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
				// Line numbers come from a shared counter that increments on each call, so every
				// line gets the next number on the invoice.
				mbyoInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		        mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);
		        if(wInv.getWearerEmployment()!=null){
		        	pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInv.getWearerEmployment());;
		        	mbyoInvoiceLine.setWearerEmployment(wInv.getWearerEmployment());
		        }
		        // Each unique item and each matching non-unique item points back to the line it
		        // was billed on.
		        uniqueItemMBYOLines.stream().forEach(t->t.setInvoiceLine(mbyoInvoiceLine));
		        if(nonUniqueItemMBYOLinesMap!=null && nonUniqueItemMBYOLinesMap.get(wInv)!=null){
					ArrayList<NonUniqueItemMBYO> nonUniqueItemMBYOLines = nonUniqueItemMBYOLinesMap.get(wInv);
					nonUniqueItemMBYOLines.stream().forEach(t->t.setInvoiceLine(mbyoInvoiceLine));
				}
		        invoiceHeader.getInvoiceLines().add(mbyoInvoiceLine);
				invoiceEntities.getProcessedInvoiceEntities().getProcessedUniqueItemMBYO().addAll(uniqueItemMBYOLines);

				if(nonUniqueItemMBYOLinesMap!=null && nonUniqueItemMBYOLinesMap.get(wInv)!=null){
					ArrayList<NonUniqueItemMBYO> nonUniqueItemMBYOLines = nonUniqueItemMBYOLinesMap.get(wInv);
					invoiceEntities.getProcessedInvoiceEntities().getProcessedNonUniqueItemMBYO().addAll(nonUniqueItemMBYOLines);
					// Removing the key keeps the non-unique pass from billing these items again.
					// This loop iterates the unique map, so the removal does not disturb it.
					nonUniqueItemMBYOLinesMap.remove(wInv);
				}
				mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);

			}
		}
	}

	/**
	 * Bills the non-unique items that the unique pass did not absorb, one line per key that
	 * matches this PLPC. The quantity is the number of items under that key.
	 */
	private void createNonUniqueItemMBYOInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
			Map<WearerInventory, ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap)
			throws ServerArchipelException {
		if (nonUniqueItemMBYOLinesMap != null) {
			customer = invoiceHeader.getCustomer();
			for (Map.Entry<WearerInventory, ArrayList<NonUniqueItemMBYO>> key : nonUniqueItemMBYOLinesMap.entrySet()) {
				WearerInventory wInv = key.getKey();
				// Entries for other PLPCs stay in the map unbilled, so another PLPC's call can
				// still pick them up.
				if (wInv != null
						&& invoiceLineUtilityBean.lineBelongToPLPC(plpc,wInv.getProduct(),wInv.getSizeDefinition(),wInv.getFinishingMethod()) ) {
					ArrayList<NonUniqueItemMBYO> nonUniqueItemMBYOLines = nonUniqueItemMBYOLinesMap.get(wInv);
					int billQuantity = nonUniqueItemMBYOLines.size();
					double price = plpc.getCurrentPriceValue(3); //Buyout_Charge
					if (plpc.getPlpcBudgetProtection() != null
							&& plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0l) {
						// This uses the same discount as the unique pass: the price is reduced by
						// the buyout percentage.
						price = price * ((Double) (100.0) - plpc.getPlpcBudgetProtection().getMBYOPercentage()) / 100.0;
					}
					boolean extend = settingsAndModules.isDeliveryDaysUS() ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : (
																			customer.getPaymentMethod() == 1);
					custInvGen.write_debugMessage(4,
							"Create MBYO charge invoice line only from nonunique: Product="+ plpc.getProduct().getCode() + ", SizeDef="
	                                + plpc.getSizeDefinition().getCode() + ", FinMeth=" + plpc.getFinishingMethod().getCode()
	                                + ", BilledQty=" + billQuantity + ", Price=" + price
	                                + ", InvoiceLineSubType= "
	                                + invoiceLineSubType);

					// Unlike the unique pass, the size definition here always comes from the
					// WearerInventory, even when its ID is 0.
					InvoiceLineProduct mbyoInvoiceLine = createProductInvoiceLineUS(invoiceHeader,
							plpc.getProduct(), wInv.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
							plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0.0, 0.0,
							billQuantity, billQuantity, extend, taxGroup,
							PersistentObject.union(specialCharges,(List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(9)), custSpecChargeAmounts,
							plpc.getCurrentPriceValue(3), true, plpc.getProcessBU_ID(), plpc, false);
					mbyoInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
					mbyoInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
					mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);
					if(wInv!=null){
						if(wInv.getWearerEmployment()!=null){pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInv.getWearerEmployment());;}	
						mbyoInvoiceLine.setWearerEmployment(wInv.getWearerEmployment());
					}
			        // Every item under the key is linked to the line and then added to the
			        // processed non-unique list. Unlike the unique pass, the key is not removed
			        // from the map.
			        nonUniqueItemMBYOLines.stream().forEach(t->t.setInvoiceLine(mbyoInvoiceLine));
			        mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);
			        invoiceHeader.getInvoiceLines().add(mbyoInvoiceLine);
					invoiceEntities.getProcessedInvoiceEntities().getProcessedNonUniqueItemMBYO().addAll(nonUniqueItemMBYOLines);
				}
			}
		}
	}

}
