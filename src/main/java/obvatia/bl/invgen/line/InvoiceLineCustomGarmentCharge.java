/*
 * Builds special size charge invoice lines, line type 34, from issue histories. If the line type
 * is undefined, the module is off or the customer lacks the flag, every loaded history gets status
 * 6 and nothing is billed; otherwise generation goes through the inherited emblem logic.
 * createIssueHistoryPrepCharge walks the shared issueHistories list for one wearer employment and
 * prices each history from price list category 12. It sets amount and status on each history and
 * adds billed quantity and amount per processing business unit to the caller's maps. It writes a
 * line whenever the unit changes in detailed mode and one for the last unit, each only when its
 * rounded amount is nonzero.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.customer.IPDGeneralSpecSizeChargePrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSSystemUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineCustomGarmentCharge extends InvoiceLineEmblem {

	IPDGeneralSpecSizeChargePrice pdGeneralSpecSizeChargePrice;

	/**
	 * 34 is the same line type id that doGenerateDirectLines and lineIsDefined check.
	 */
	protected InvoiceLineCustomGarmentCharge() {
		super(34, 1);
	}

	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		custInvGen.write_debugMessage(3, "CUSTOM_GARMENT_CHARGE Line");
		boolean doGenerate = false;
		// All three conditions must hold; the customer flag is read through getCustomerExtraInfo,
		// so that object must be present.
		doGenerate = custInvGen.isInvoiceLineTypeDefined(34) && settingsAndModules.hasModule(ABSModules.ONEOFFSPECIALSIZECHARGE)
				&& invoiceHeader.getCustomer().getCustomerExtraInfo().isSpecialSizeCharge();
		if (!doGenerate) {
			custInvGen.write_debugMessage(3, "customer is not set up for specialsizecharge : module " + settingsAndModules.hasModule(ABSModules.ONEOFFSPECIALSIZECHARGE) + " customer.isSpecialSizeCharge: " + invoiceHeader.getCustomer().getCustomerExtraInfo().isSpecialSizeCharge());

			// Histories are still loaded on the skip path so that each one gets status 6; a null
			// or empty collection is left alone.
			issueHistories = (ArrayList<IssueHistory>) custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY_FOR_SPECIALSIZECHARGE);
			if (!ABSSystemUtils.isEmpty(issueHistories))
				issueHistories.forEach(ih -> ((IssueHistory) ih).setSpecialSizeChargeStatus((byte) 6));
			return;
		} else
			super.doGenerateDirectLines(invoiceHeader);
	}

	protected void getDataToInvoice() throws ServerArchipelException {
		//special size charge
		issueHistories = (ArrayList<IssueHistory>) custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY_FOR_SPECIALSIZECHARGE);
	}

	/**
	 * Only the line type is checked here, not the module or the customer flag tested in
	 * doGenerateDirectLines.
	 */
	protected boolean lineIsDefined() throws ServerArchipelException {
		if (custInvGen.isInvoiceLineTypeDefined(34))
			return true;
		else
			return false;
	}

	/**
	 * Always false, so this hook never excludes budget protection for this line type.
	 */
	protected boolean verifyIfExcludeBugdetProtection(Customer cu) {
		return false;
	}

	/**
	 * Called after a line is built, so it overrides the type, description and code given at
	 * creation, and it takes the next line number on every call.
	 */
	protected void setInvoiceLineTypeAndSubtype(InvoiceLine invLine, Customer customer) throws ServerArchipelException {

		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

		invLine.setInvoiceLineSubType(1L);
		invLine.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(invoiceLineType));
		invLine.setDescription(getInvLineDescription(customer.getLanguage(), null));
		invLine.setSubjectToMinimum(invoiceEntities.getInvoiceLineTypes().get(invoiceLineType).isIncludeInMinimumCalc());
		// put SPECIAL CHARGE as the line code
		invLine.setCode("SPECIAL CHARGE");
	}

	/**
	 * Looks up the price in price list category 12 at the invoice date and returns -999 when none
	 * is found; callers test for that value rather than null.
	 */
	protected double findPrice(InvoiceHeader invoiceHeader, IssueHistory ih) throws ServerArchipelException {
		// Get All Active Price Lists
		ArrayList prices = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 12, invoiceHeader.getInvoiceDate(), true);
		// Find the price according to CATEGORY and invoice date
		GenericPrice gp = pdPrices.findPrice(12, prices, ih, invoiceHeader.getInvoiceDate()); // price from PRICELIST
		// no price found: return -999
		return (gp != null ? gp.getPrice() : -999);
	}


	/**
	 * Amount is price times quantity rounded to the currency's decimals, e.g. 2.5 x 3 with 2
	 * decimals gives 7.50; it is 0 when no price was found or budget protection applies. Status
	 * checks run in order: a reason code that is not a special size charge on a status-0 history
	 * gives 3, an assign date before endFreeDate gives 4, a missing price gives 5, and a former 5
	 * goes back to 0 once priced. Otherwise the status is left as it is.
	 */
	protected void setStatusAndAmountOnIssueHistory(InvoiceHeader invoiceHeader, Date endFreeDate, double price, IssueHistory ih, boolean excludeBP, boolean firstFreePrep) {

		ih.setAmount(price != -999 && excludeBP == false ? ABSNumberUtils.round(price * ih.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()) : 0);
		ih.setSpecialSizeChargePrice(ih.getAmount());

		// HERE WE HAVE TO SET THE SPECIAL SIZE CHARGE STATUS
		if (ih.getReasonCode() != null && ih.getReasonCode().isSpecialSizeCharge() == false && ih.getSpecialSizeChargeStatus() == 0)
			ih.setSpecialSizeChargeStatus((byte) 3);
		else if (ABSDateUtils.compareSQLDates(ih.getAssignDate(), endFreeDate) < 0)
			ih.setSpecialSizeChargeStatus((byte) 4);
		else if (price == -999)
			ih.setSpecialSizeChargeStatus((byte) 5);
		else if (ih.getSpecialSizeChargeStatus() == 5)
			ih.setSpecialSizeChargeStatus((byte) 0);
	}


	/**
	 * The free period ends at the customer's active date, so histories assigned before it get
	 * status 4.
	 */
	protected Date setEndFreeDate(Customer customer) {
		Date endFreeDate = customer.getDateActive();
		custInvGen.write_debugMessage(2, "End Free Date=" + endFreeDate);
		return endFreeDate;
	}



	/**
	 * Only status-0 histories are added to the per-unit totals, and processBU must be non-null for
	 * them because its ID is the map key. Example: unit 7 holds qty 2 and amount 10.0; a history
	 * with qty 1 and amount 5.0 brings it to 3 and 15.0. Under budget protection the quantity is
	 * not added, and the amount added is 0.
	 */
	protected void setBillQtyAndAmount(BusinessUnit processBU, HashMap<Long, Integer> billedQtyForProcessBU, HashMap<Long, Double> amountForProcessBU, IssueHistory ih, boolean excludeBP, double price) {
		custInvGen.write_debugMessage(3, "Issue History ID=" + ih.getID() + ", QTY=" + ih.getQuantity() + " ,processBU " + (processBU != null ? processBU.getID() : -1L) + ", Price=" + price + ", ReasonCodeID=" + (ih.getReasonCode() == null ? -999L : ih.getReasonCode().getID()) + ", STATUS=" + ih.getSpecialSizeChargeStatus() + ", ASSIGNDATE=" + ih.getAssignDate());

		int billQty = 0;
		double amount = 0;
		if (ih.getSpecialSizeChargeStatus() == 0) {
			if (billedQtyForProcessBU.get(processBU.getID()) != null) {
				billQty = billedQtyForProcessBU.get(processBU.getID()).intValue();
				amount = amountForProcessBU.get(processBU.getID()).doubleValue();
			} else {
				billQty = 0;
				amount = 0;
			}
			amount += ih.getAmount();
			// if budget protection => quantity is not billed
			billQty += (excludeBP ? 0 : ih.getQuantity());
			billedQtyForProcessBU.put(processBU.getID(), billQty);
			amountForProcessBU.put(processBU.getID(), amount);
		}

	}


	protected void setProcessedEntities(ArrayList issueLines) {
	}

	/**
	 * Always detailed, so createIssueHistoryPrepCharge writes a separate line for each processing
	 * business unit.
	 */
	protected boolean isDetailed(Customer customer) {
		return true;
	}

	/**
	 * billQty, amount, priceNull and processBU are only starting values that the loop overwrites.
	 * The two maps belong to the caller and keep their per-unit totals after this returns.
	 */
	public void createIssueHistoryPrepCharge(Customer customer, InvoiceHeader invoiceHeader, WearerEmployment wEmployment, Date endFreeDate, ArrayList specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts, int billQty, double amount, boolean detailed, boolean priceNull, BusinessUnit processBU, boolean excludeBudgetProtection, HashMap<Long, Integer> billedQtyForProcessBU, HashMap amountForProcessBU) throws ServerArchipelException {

		Iterator it = issueHistories.iterator();
		// Holds the last price found and stays -999 until some history has a price.
		double price = -999;

		while (it.hasNext()) { //SELECT ISSUE HISTORIES FOR EACH EMPLOYEE
			IssueHistory ih = (IssueHistory) it.next();

			boolean bOK = false;
			// A history matches when both employments are null or both have the same ID.
			if (ih.getWearerEmployment() == null && wEmployment == null)
				bOK = true;
			else if (ih.getWearerEmployment() != null && wEmployment != null && ih.getWearerEmployment().getID() == wEmployment.getID())
				bOK = true;

			if (bOK) {
				// The first matching history fixes the unit that totals are collected under.
				if (processBU == null) { // get first processBU 
					processBU = getProcessBU(ih);
				} else {

					// In detailed mode a history for a different unit closes the current unit's
					// line before its own totals are added.
					if (detailed && getProcessBU(ih) != null && processBU.getID() != getProcessBU(ih).getID()) {

						// print all +  multiple prep charge
						if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {
							// Built as type 12, then retyped at 183. priceNull still reflects the
							// previous history's lookup, so the line price becomes -999 if that
							// lookup failed and 0 otherwise.
							InvoiceLine invLine = createProductInvoiceLineDummyPLPC(invoiceEntities.getInvoiceLineTypes().get(12), invoiceHeader, wEmployment, "PREP CHARGE", getInvLineDescription(invoiceEntities.getInvoiceLineTypes().get(12), customer.getLanguage(), null), 0, price, 0, 0, billQty, 0, true, null, null, null, 0, processBU.getID(), false);
							invLine.setPrice(priceNull ? -999 : 0);
							invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
							// Emblem specification 1 or 2 makes line type 1 the parent.
							if (customer.getEmblemSpecification() == 1 || customer.getEmblemSpecification() == 2)
								invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));

							// The utility bean is fetched lazily from the context on first use.
							if (invoiceLineUtilityBean == null)
								invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
							invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive());

							setInvoiceLineTypeAndSubtype(invLine, customer);
							invoiceHeader.getInvoiceLines().add(invLine);
						}

						// Only the local totals are reset; the map entry for the old unit stays,
						// so if that unit comes back later its totals carry on from there.
						billQty = 0;
						amount = 0;
						if (price != -999)
							price = 0;
						processBU = getProcessBU(ih); // change processBU
					}
				}

				double priceFound = findPrice(invoiceHeader, ih);
				// priceNull is refreshed for every matching history.
				priceNull = (priceFound == -999) ? true : false;


				// keep the last found price when no price is found
				price = (priceFound != -999) ? priceFound : price;

				boolean excludeBP = false;

				if (excludeBudgetProtection) {
					// CHECK budget protectrion
					ProductListPerCustomer plpc = null;
					// The product list entry is looked up by customer, product and size of the
					// history.
					plpc = pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), ih.getProduct().getID(), ih.getSizeDefinition().getID(), -1);
					// budget protection - end
					if (!(ih.getDistributionPoint() != null && ih.getDistributionPoint().getDistribPointBgProtection() != null && ih.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() && plpc != null && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentSetup())) {
						excludeBP = false;
					} else {
						excludeBP = true;
					}
				}

				// Unpriced histories keep their previous amount and status and add nothing to the
				// totals.
				if (!priceNull) {

					setStatusAndAmountOnIssueHistory(invoiceHeader, endFreeDate, price, ih, excludeBP, false);
					setBillQtyAndAmount(processBU, billedQtyForProcessBU, amountForProcessBU, ih, excludeBP, price);
				}

				// Local totals are refreshed from the map for the current unit, so they match the
				// running sums.
				if (billedQtyForProcessBU != null && !billedQtyForProcessBU.isEmpty() && billedQtyForProcessBU.get(processBU.getID()) != null) {
					billQty = billedQtyForProcessBU.get(processBU.getID()).intValue();
					amount = (double) amountForProcessBU.get(processBU.getID());
				}
			}
		}


		// -1 stands in the log for "no unit found".
		long processBUID = (processBU != null ? processBU.getID() : -1);
		custInvGen.write_debugMessage(3, "processBU :" + processBUID + " ,qty:" + (billedQtyForProcessBU != null && billedQtyForProcessBU.get(processBUID) != null ? billedQtyForProcessBU.get(processBUID).intValue() : 0));

		// Writes the last unit's line from the map totals; nothing is written when no history
		// matched or none was billed.
		if (processBU != null && billedQtyForProcessBU != null && billedQtyForProcessBU.get(processBU.getID()) != null) {
			billQty = billedQtyForProcessBU.get(processBU.getID()).intValue();
			amount = (double) amountForProcessBU.get(processBU.getID());


			if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {
				// Uses the overload without an explicit line type; setInvoiceLineTypeAndSubtype
				// then sets the type, and here the price is always 0.
				InvoiceLine invLine = createProductInvoiceLineDummyPLPC(invoiceHeader, wEmployment, "PREP CHARGE", getInvLineDescription(invoiceEntities.getInvoiceLineTypes().get(34), customer.getLanguage(), null), 0, price, 0, 0, billQty, 0, true, null, null, null, 0, processBU.getID(), false);
				invLine.setPrice(0);
				invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				if (customer.getEmblemSpecification() == 1 || customer.getEmblemSpecification() == 2)
					invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));

				if (invoiceLineUtilityBean == null)
					invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);

				setInvoiceLineTypeAndSubtype(invLine, customer);

				invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive());

				invoiceHeader.getInvoiceLines().add(invLine);
			}
			billQty = 0;
			amount = 0;
			if (price != -999)
				price = 0;
		}

	}




	protected void setPrepCharge(double prepCharge, IssueHistory ih) {
	}

	/**
	 * Prefers the for-business-unit and falls back to the process business unit; can return null
	 * if both are null.
	 */
	protected BusinessUnit getProcessBU(IssueHistory ih) {
		BusinessUnit processBU = ih.getForBusinessUnit();
		if (processBU == null)
			processBU = ih.getProcessBusinessUnit();
		return processBU;
	}
}
