/*
 * Creates restocking invoice lines from the customer's out-of-circulation records.
 * doGenerateDirectLines checks that line type 12 is defined and that restocking records exist,
 * then either logs a warning when lines must be skipped or calls createRestockingLines. That
 * method prices every record with the customer's current restocking fee and adds records with
 * status 0 to running totals. It writes one line each time the process business unit differs from
 * the previous record's, and one more for the last group.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.customer.IPDCustomerRestockingFeePrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineRestocking extends AbstractInvoiceLineGenerator {

	/**
	 * Supplies the restocking fee price valid on the invoice date.
	 */
	IPDCustomerRestockingFeePrice pdCustomerRestockingFeePrice;

	InvoiceLineRestocking() {
		// Passes 12, the same line type number that doGenerateDirectLines checks and that each
		// created line gets as its subtype.
		super(12, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(12))
			return;

		@SuppressWarnings("unchecked")
		final ArrayList<OutOfCirculationHistory> restockingLines = (ArrayList<OutOfCirculationHistory>) custInvGen.getInitialCollection(CustomerCollection.RESTOCKINGLINES);
		if (restockingLines != null) {
			custInvGen.write_debugMessage(2, "CREATE RESTOCKING(EMBLEM) LINES ");
			if (this.invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {
				this.custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ":  has no linen billing day. No RESTOCKING(EMBLEM) lines will be created!");
			} else {
				// The special charges are the customer's charges registered under line type 12.
				createRestockingLines(invoiceHeader, restockingLines, (ArrayList) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(12));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void createRestockingLines(InvoiceHeader invoiceHeader, ArrayList restockingLines, ArrayList specialCharges) throws ServerArchipelException {
		custInvGen.write_debugMessage(2, "Create restocking lines");
		if ((restockingLines == null) || restockingLines.isEmpty()) {
			return;
		}
		double price = 0.0;
		double billQty = 0.0;
		double amount = 0.0;
		String remark = "";
		BusinessUnit processBU = null;
		// May be null; then each record gets residual value -999.0 and amount 0, and the lines
		// carry price -999.0.
		IPOPrice poPrice = pdCustomerRestockingFeePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
		Customer customer = invoiceHeader.getCustomer();

		// A record can be excluded from budget protection only when the module is on and the
		// customer has garment setup; otherwise no product list lookup is made.
		boolean excludeBudgetProtection = settingsAndModules.isModuleBudgetProtection() && customer.getCustomerBudgetProtection() != null && customer.getCustomerBudgetProtection().isGarmentSetup();
		HashMap<SpecialCharge, Double> custSpecChargeAmounts = invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer());
		Iterator it = restockingLines.iterator();
		while (it.hasNext()) {
			final OutOfCirculationHistory och = (OutOfCirculationHistory) it.next();
			// Grouping follows consecutive runs of the same BU, so records for BUs A, A, B, A can
			// give three lines: A, then B, then A again.
			if (processBU == null) {
				processBU = och.getProcessBusinessUnit();
			} else {
				if (processBU.getID() != och.getProcessBusinessUnit().getID()) {
					// A run with no billed quantity creates no line, and its totals are not reset
					// here.
					if (billQty != 0) {
						price = (poPrice == null ? -999.0 : poPrice.getPrice());
						final String code = res.getString("RESTOCK");
						final String description = res.getString("RESTOCK_DESCR");
						InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, code, description, ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, true, null, null, null, price, specialCharges, custSpecChargeAmounts, processBU.getID(), 0, 0);
						invLine.setBilledQty(billQty);
						invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
						invLine.setInvoiceLineSubType(12L);
						// start the totals of the next process BU
						amount = 0.0;
						billQty = 0.0;
					}
					processBU = och.getProcessBusinessUnit();
				}
			}
			// Set for every record, whatever its status, so each record keeps the fee that was
			// applied.
			och.setResidualValue((poPrice == null ? -999.0 : poPrice.getPrice()));
			boolean excludeBP = false;
			if (excludeBudgetProtection) {
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), och.getProduct().getID(), och.getSizeDefinition().getID(), -1);
				// A record is excluded only when both its distribution point and the customer's
				// product list entry have garment-setup budget protection.
				if (och.getDistributionPoint() != null && och.getDistributionPoint().getDistribPointBgProtection() != null && och.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() && plpc != null && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentSetup())
					excludeBP = true;
			}
			// Example: a fee of 2.5 times quantity 3 with 2 decimals gives 7.5; excluded or
			// unpriced records get 0.
			och.setAmount(poPrice != null ? (!excludeBP ? ABSNumberUtils.round((och.getResidualValue() * och.getQuantity()), invoiceHeader.getCurrency().getInvoiceAmountDecimals()) : 0) : 0L);
			custInvGen.write_debugMessage(3, "Price=" + och.getResidualValue() + ", QTY=" + och.getQuantity() + ", STATUS=" + och.getStatus());
			// Only records with status 0 add to the line amount and quantity; the others still get
			// a residual value and an amount.
			if (och.getStatus() == 0) {
				amount += och.getAmount();
				billQty += och.getQuantity();
			}
		}
		// Writes the last run; processBU is not null here because a nonzero quantity means at
		// least one record was read.
		if (billQty != 0) {
			price = (poPrice == null ? -999.0 : poPrice.getPrice());

			final String code = res.getString("RESTOCK");
			final String description = res.getString("RESTOCK_DESCR");
			InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, code, description, ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, true, null, null, null, price, specialCharges, custSpecChargeAmounts, processBU.getID(), 0, 0);
			invLine.setBilledQty(billQty);
			invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			invLine.setInvoiceLineSubType(12L);
		}
	}
}
