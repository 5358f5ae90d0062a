/*
 * Builds loss-charge invoice lines for one garment product-list entry (type of merchandise 2)
 * during direct invoicing, drawing wearer inventories from the OLD_WEARERINV collection or, when a
 * depreciation loss scheme applies, from a depreciation-selected subset. Each inventory that
 * matches the entry and has open quantity, or qualifies for charging on maximum inventory, gets a
 * subtype chosen from inactive dates and an end date from wearer, inventory and entry dates. It
 * then yields one line per percentage bucket or one line for its open quantity. Inventories that
 * produced a line leave the list, which is then handed back to reduceDataToProcess.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineLossCharge_oldPLPCforUS extends InvoiceLineLossCharge_Garments {

	/**
	 * The 9 here is the same invoice line type that doGenerateDirectLines requires to be defined
	 * before doing anything.
	 */
	InvoiceLineLossCharge_oldPLPCforUS() {
		super(9, 33);
	}

	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// Nothing is generated when line type 9 is not defined, or when the buyout-charge module
		// is on, the customer has buyout charging set and the entry's allowReturnToStock is 4.
		if (!custInvGen.isInvoiceLineTypeDefined(9) || (
				this.settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)
						&& invoiceHeader.getCustomer().getCustomerExtraInfo() != null
						&& invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge()
						&& plpc.getAllowReturnToStock() == 4)) {
			return;
		}
		if (plpc.getProduct().getTypeOfMerchandise() == 2) {

			custInvGen.write_debugMessage(2, "CREATE LOSS CHARGE LINES ");
			custInvGen.write_debugMessage(3,
					"Process old " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode() + ", "
							+ plpc.getFinishingMethod().getCode() + ", Billing method " + plpc.getBillingMethod());
			// Entries with billing method 5 produce no loss lines.
			if (plpc.getBillingMethod() == 5) {
				return;
			}
			// Snapshot of the last line number, used further down to detect whether
			// createDirectLossInvoiceLine actually added a line for an inventory.
			int oldlastLineNumber = this.invoiceEntities.getLastLineNumber();
			// Warning-only case: the customer is not charged for loss, the warning setting is 1
			// and garment insurance is 2, 3, 6 or 7; lines are still generated so the warning can
			// appear on them.
			boolean needsWarningOnLossLine = (!this.customer.isChargeLossCharge())
					&& this.settingsAndModules.getInsuranceLossWarningSS() == 1
					&& (this.customer.getGarmentInsurance() == 2
							|| this.customer.getGarmentInsurance() == 3
							|| this.customer.getGarmentInsurance() == 6
							|| this.customer.getGarmentInsurance() == 7);
			if (this.customer.isChargeLossCharge() || this.hasModule(ABSModules.AUSCUSTOM) || needsWarningOnLossLine) {
				@SuppressWarnings("unchecked")
				ArrayList<WearerInventory> wInvLinesDepreciation = (ArrayList<WearerInventory>) this.custInvGen
						.getInitialCollection(CustomerCollection.OLD_WEARERINV);
				if (this.customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null
						&& this.wearerInventoriesCopyForWash != null) {

					// With a depreciation loss scheme, use the wearer inventories selected for depreciation loss
					wInvLinesDepreciation = pdWearerInventory
							.getWearerInventoryToInvoiceDepreciationLoss(this.wearerInventoriesCopyForWash,
									invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);
					// The selected inventories are taken out of the shared field list so later
					// users of that list no longer see them.
					this.wearerInventoriesCopyForWash.removeAll(wInvLinesDepreciation);
				}

				if (wInvLinesDepreciation != null) {
					Iterator<?> it = wInvLinesDepreciation.iterator();
					while (it.hasNext()) {
						WearerInventory wInv = (WearerInventory) it.next();

						// Loss charge inventory type 2: charge based on maximum inventory
						boolean basedOnMax = (settingsAndModules.getlossChargeInventoryType() == 2)
								&& wInv.getCircInventory() == 0 && wInv.getMaxInventory() > 0
								&& wInv.getLossChargeMaxInvoiceLine() == null;

						// Reset the loss charged quantity for this run
						wInv.setLossChargedQty(0);

						// Inventories for other product, size or finishing combinations stay in
						// the list untouched apart from the reset above.
						if (!invoiceLineUtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(),
								wInv.getFinishingMethod())) {
							continue;
						}

						// Open quantity is circulating minus charged minus COG; for example circ
						// 5, charged 0 after the reset and COG 2 gives 3, so a line for 3 items is
						// made.
						if (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG() > 0 || basedOnMax) {
							long invoiceLineSubType = 33L;
							Date endDate = wInv.getWearerEmployment().getWearer().getDateInactive();
							Date endDateWearerInv = wInv.getDateInActive();
							// Subtype stays 33 when the entry is inactive on or before the invoice
							// date; otherwise 35 if the wearer is, else 34 if the inventory is,
							// else it remains 33.
							if (ABSDateUtils.compareSQLDates(plpc.getDateInactive(), invoiceHeader.getInvoiceDate()) <= 0) {
								invoiceLineSubType = 33L;
							} else if (ABSDateUtils.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(),
									invoiceHeader.getInvoiceDate()) <= 0) {
								invoiceLineSubType = 35L;
							} else if (ABSDateUtils.compareSQLDates(wInv.getDateInActive(),
									invoiceHeader.getInvoiceDate()) <= 0) {
								invoiceLineSubType = 34L;
							}

							// Each comparison keeps whichever date compareSQLDates orders first,
							// so the end date becomes the earliest of the wearer, inventory and
							// entry inactive dates.
							if (ABSDateUtils.compareSQLDates(endDate, plpc.getDateInactive()) < 0) {
								if (ABSDateUtils.compareSQLDates(endDateWearerInv, endDate) < 0) {
									endDate = endDateWearerInv;
								}
							} else {
								if (ABSDateUtils.compareSQLDates(endDateWearerInv, plpc.getDateInactive()) < 0) {
									endDate = endDateWearerInv;
								} else {
									endDate = plpc.getDateInactive();
								}
							}
							// Percentage buckets for inactive wearers take precedence over those
							// for the inactive entry; each key is a percentage and its value the
							// quantity, giving one line per bucket with the percentage flag set.
							if (wInv.getHashLossInactiveWearer() != null && wInv.getHashLossInactiveWearer().size() > 0) {
								Iterator<?> itHash = wInv.getHashLossInactiveWearer().keySet().iterator();
								double percentage = 0;
								int qty = 0;
								while (itHash.hasNext()) {
									percentage = (Double) itHash.next();
									qty = wInv.getHashLossInactiveWearer().get(percentage);
									createDirectLossInvoiceLine(this.customer, plpc, wInv, qty, endDate, invoiceHeader, taxGroup,
											null, custSpecChargeAmounts, invoiceLineSubType, true, percentage);
								}
							} else {
								if (wInv.getHashLossInactivePLPC() != null && wInv.getHashLossInactivePLPC().size() > 0) {
									Iterator<?> itHash = wInv.getHashLossInactivePLPC().keySet().iterator();
									double percentage = 0;
									int qty = 0;
									while (itHash.hasNext()) {
										percentage = (Double) itHash.next();
										qty = wInv.getHashLossInactivePLPC().get(percentage);
										createDirectLossInvoiceLine(this.customer, plpc, wInv,
												qty,
												endDate, invoiceHeader, taxGroup, null, custSpecChargeAmounts, invoiceLineSubType,
												true, percentage);
									}
								} else {
									createDirectLossInvoiceLine(this.customer, plpc, wInv,
											wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG(), endDate,
											invoiceHeader, taxGroup, null, custSpecChargeAmounts, invoiceLineSubType, false, 0);
								}
							}

							// Compares against the line number recorded after the last created line. The inventory
							// leaves the list only when it created a line itself.
							if (oldlastLineNumber != this.invoiceEntities.getLastLineNumber()) {
								// only if an invoice line was created
								it.remove();
								oldlastLineNumber = this.invoiceEntities.getLastLineNumber();
							}
							// Inventories charged on maximum inventory go to their own processed
							// list instead of the regular loss list.
							if (basedOnMax) {
								this.invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesBasedOnMax()
										.add(wInv);
							} else {
								if (invoiceLineSubType == 33L
										|| invoiceLineSubType == 34L
										|| invoiceLineSubType == 35L) {
									this.invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventories()
											.add(wInv);
								}
							}
							if (invoiceLineSubType == 36L)
								this.invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesR()
										.add(wInv);
						}
					}
					// The list now holds only inventories that created no line in this call.
					custInvGen.reduceDataToProcess(CustomerCollection.OLD_WEARERINV, wInvLinesDepreciation);
				}
			}
		}
	}

}
