/*
 * Builds wash invoice lines for one customer product entry from the customer's wearer inventories
 * collected for washing. Each inventory that matches the entry's product, size and finishing
 * method gets a delivered quantity, a billed quantity and a price. A line is added to the invoice
 * header when the line data passes the utility check and the inventory's employment has a wearer.
 * Matched inventories are removed from the working copy unless delivered quantities are tracked
 * per inventory, and the copy is then passed to reduceDataToProcess for the same collection.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class InvoiceLineWashLease extends AbstractInvoiceLineGenerator {
	InvoiceLineWashLease() {
		super(22, 0);
	}
		
	public void doGenerate(
			ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader, ArrayList<WearerInventory> deliveryNotes,
			TaxGroup taxGroup, HashMap<SpecialCharge, Double> custSpecChargeAmounts)
			throws ServerArchipelException {

		// Nothing is generated unless invoice line type 2 is defined; the created lines use that
		// same type 2.
		if (!custInvGen.isInvoiceLineTypeDefined(2))
			return;
		
		ArrayList<WearerInventory> wearerInventoriesCopyForWash = (ArrayList<WearerInventory>) custInvGen
				.getInitialCollection(CustomerCollection.WEARERINVENTORIES_FOR_WASH);

		if (wearerInventoriesCopyForWash != null && !wearerInventoriesCopyForWash.isEmpty()) {

			/* get special charges list */
			List<SpecialCharge> specialCharges = invoiceEntities
					.getSpecialCharges(custInvGen, invoiceHeader, plpc);
			
			Iterator it = wearerInventoriesCopyForWash.iterator();
			while (it.hasNext()) {
				WearerInventory wInventory = (WearerInventory) it.next();

				invoiceEntities
						.getSizeDefinitionFromList(wInventory.getSizeDefinition());

				invoiceLineUtilityBean.updateStrDescription(
						wInventory.getSizeDefinition(), invoiceHeader
								.getCustomer().getLanguage(), invoiceEntities);

				boolean lineBelongsToPLPC = invoiceLineUtilityBean
						.lineBelongToPLPC(plpc, wInventory.getProduct(),
								wInventory.getSizeDefinition(), wInventory
										.getFinishingMethod());
				if (lineBelongsToPLPC) { // Match product, finishing
											// method and also size definition
					custInvGen.write_debugMessage(6, "WInventory="
							+ wInventory.getID() + " Product="
							+ plpc.getProduct().getCode() + ", Size="
							+ wInventory.getSizeDefinition().getCode()
							+ ", FinMethod="
							+ plpc.getFinishingMethod().getCode());
					int m_delivered = 0;
					int billedQty = 0;
					// m_delivered is reported as the delivered quantity and drives over/under use,
					// while billedQty is what gets charged.
					boolean deliveredQtyPerInventory = settingsAndModules.isModuleDeliveredQtyPerInventory();

					// With per-inventory delivery, billed and delivered both come from the
					// inventory. Otherwise delivered is counted from the delivery notes, only when
					// there is at least one, and billed starts at the weekly changes. Over-use
					// charging then raises billed to delivered: 5 changes and 7 delivered bill 7,
					// or 5 without it.
					if (deliveredQtyPerInventory) {
						billedQty = wInventory.getDeliveredQtyPerInventory();
						m_delivered = billedQty;
					} else {
						if (deliveryNotes.size() >= 1) {
							m_delivered = pdDeliveryScan
									.getRealDeliveredQty(wInventory
											.getWearerEmployment().getID(),
											-1, /* no master PLPC ID */
											plpc.getProduct().getID(), wInventory
													.getSizeDefinition()
													.getID(), plpc
													.getFinishingMethod()
													.getID(), true, deliveryNotes);
						}
						billedQty = wInventory.getChangesPerWeek();
						if (plpc.isChargeOverUse()) {
							if (m_delivered > wInventory.getChangesPerWeek())
								billedQty = m_delivered;
						}
					}
					double price = 0.0;
					// The whole condition holds only when per-inventory delivery is on and
					// getChargeWashesOnlyForCOG is not 0. Then a wash price is looked up with type
					// 1 when that value is 2 and type 2 otherwise, and -999 marks that no price
					// was found. In every other case current price value 1 is used.
					if (deliveredQtyPerInventory && (!deliveredQtyPerInventory || plpc.getChargeWashesOnlyForCOG() != 0)) {						
						int type;
						if (plpc.getChargeWashesOnlyForCOG() != 2)
							type = 2;
						else
							type = 1;
															
						GenericWashPrice gwp = pdPrices.findWashPrice(type, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), plpc.getID());
						price = gwp == null ? -999 : gwp.getPrice();
					} else {
						price = plpc.getCurrentPriceValue(1);						
					}

					double discount = plpc.getCurrentDiscountValue(1);

					if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen,
							plpc.getProduct(), wInventory.getSizeDefinition(),
							plpc.getFinishingMethod(), price, billedQty, "Wash",
							invoiceHeader.getCustomer().getNumber())) {

						/*
						 * Only wearer inventories with a
						 * corresponding wearer are taken into account
						 */
						if (wInventory.getWearerEmployment() != null && wInventory.getWearerEmployment().getWearer() == null)
							logProductWithNoValidWearer(
									plpc.getProduct(),
									wInventory.getSizeDefinition(),
									plpc.getFinishingMethod());
						else {

							// Delivered and billed quantities go in separately. The flag is true
							// when the US delivery-days setting is on or the customer's payment
							// method is 1. Special charges are the union of the product's charges
							// and the customer's charges for line type 2.
							InvoiceLineProduct washInvoiceLine = createProductInvoiceLineUS(
									invoiceEntities.getInvoiceLineTypes().get(
											2),
									invoiceHeader, plpc.getProduct(), 
									wInventory.getSizeDefinition(),
									plpc.getFinishingMethod(),
									plpc.getCustomCode(),plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
									price, discount,
									m_delivered, billedQty, 0, (settingsAndModules.isDeliveryDaysUS() ? 
											true : (invoiceHeader.getCustomer().getPaymentMethod() == 1 ? true : false)),
											taxGroup,
									/* padd special charges */
									PersistentObject.union(
											specialCharges,
											(List<SpecialCharge>) invoiceEntities
													.getInvLineTypeCustSpecCharges(
															invoiceHeader.getCustomer())
													.get(2)),
									custSpecChargeAmounts,
									plpc.getCurrentPriceValue(3), true, plpc.getProcessBU_ID(), plpc, false);
							washInvoiceLine
									.setInvoiceLineSubType(13);
							// The line number comes from a counter shared across the invoice
							// entities, which also increments it.
							washInvoiceLine
									.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
							// Process delayed even exchange for this product in the invoice itself
							washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
							
							if (wInventory.getWearerEmployment() != null)
								pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());
							washInvoiceLine.setWearerEmployment(wInventory.getWearerEmployment());
							// Weekly changes minus delivered, so 5 changes with 7 delivered
							// records -2.
							washInvoiceLine.setQtyOverUnderUse(wInventory.getChangesPerWeek()-m_delivered);
							invoiceHeader.getInvoiceLines().add(washInvoiceLine);

						}
					}
					// Only matched inventories are dropped, so a later product entry does not pick
					// them up again; with per-inventory delivery they stay in the copy.
					if (!deliveredQtyPerInventory)
						it.remove();
				}
			}
			
			// Runs after the loop so the removals made above are reflected in what is passed on.
			custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES_FOR_WASH, wearerInventoriesCopyForWash);
		}
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
	}

}
