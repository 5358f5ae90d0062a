/*
 * Adds budget lines to an invoice and rescales the invoice's existing lines so that their total
 * matches each budget. For each budget in the generator's BUDGETS collection, it gets a quantity
 * and a price, creates a budget line, and then finds the lines that carry the same budget code and
 * one of a fixed set of line type IDs. It multiplies those lines and their cost-center amounts by
 * a factor, and adds a negative adjustment line for the rescaled sum. Nothing happens unless the
 * header already holds invoice lines.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomerInvoiceBudget;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(ConfigurableListableBeanFactory.SCOPE_PROTOTYPE)
public class InvoiceLineBudget extends AbstractInvoiceLineGenerator {


	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDCustomerInvoiceBudget pdCustomerInvoiceBudget;

	/**
	 * Passes 31 and 0 to the base class; the same pair forms the "31*0" subtype key and the
	 * fallback key 31 used for the tax group below.
	 */
	protected InvoiceLineBudget() {
		super(31,0);
	}

	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		final Customer customer = invoiceHeader.getCustomer();
		if (customer.isCustomerBudgetDef()) {
			custInvGen.write_debugMessage(1, "Create BUDGET Invoice Line");
			createBudgetInvoiceLines(invoiceHeader, customer.getID());
		}
	
	}

	/**
	 * Create the invoice lines for Budgets.
	 *
	 * @param invoiceHeader
	 * @param customerID
	 *
	 * @throws ServerArchipelException
	 */
	protected void createBudgetInvoiceLines(InvoiceHeader invoiceHeader, long customerID) throws ServerArchipelException {

		// With no existing lines there is nothing to rescale, so no budget line is created, even
		// for defined budgets.
		if (invoiceHeader.getInvoiceLines() != null && !invoiceHeader.getInvoiceLines().isEmpty()) {

			final InvoiceLineTaxes invLineTax = Main.getBean(InvoiceLineTaxes.class);

			TaxGroup taxGroup = null;
			final HashMap<Integer, TaxGroup> taxGroups = invLineTax.getTaxGroupPerInvoiceLineType(custInvGen, null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID(),
					false);

			// TAX GROUP PER SUBTYPE
			HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
			// The subtype-specific tax group wins; the per-line-type group for 31 is used only
			// when no "31*0" entry exists, and both lookups can still leave the group null.
			if (taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
				final String key = "31*0";
				taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
			}
			if (taxGroup == null) {
				taxGroup = taxGroups.get(31);
			}

			final ArrayList budgets = custInvGen.getInitialCollection(CustomerCollection.BUDGETS);
			if (budgets != null && !budgets.isEmpty()) {
				final Iterator itBudget = budgets.iterator();
				int qty = 0;
				while (itBudget.hasNext()) {
					// Budgets of any type other than 0 bill a quantity of one; type 0 reads the
					// quantity entered for the invoice's start-to-end year/month range.
					qty = 1;
					final CustomerBudgetDefinition custBudget = (CustomerBudgetDefinition) itBudget.next();

					if (custBudget.getBudgetType() == 0) {
						qty = pdCustomerInvoiceBudget.getQuantityForInvoice(customerID, invoiceHeader.getStartYear(), invoiceHeader.getStartMonth(), invoiceHeader.getEndYear(), invoiceHeader.getEndMonth(),
								custBudget.getID());
						// A negative quantity aborts the whole invoice after logging; zero is
						// accepted and gives a zero budget total.
						if (qty < 0) {
							custInvGen.write_debugMessage(4,
									"No quantities have been entered for customer " + invoiceHeader.getCustomer().getNumber() + " Budget " + custBudget.getCode() + ", no invoice could be generated.");
							throw new InvoiceGenerationException("No quantities have been entered for customer " + invoiceHeader.getCustomer().getNumber() + " Budget " + custBudget.getCode()
									+ ", no invoice could be generated.");
						}
					}

					double price = 0.0;
					// A failing price lookup is only logged; price stays 0, the first line gets
					// unit price -999, and the factor below becomes 0, so nothing is rescaled and
					// no adjustment line is added.
					try {
						price = pdInvoiceHeader.callBudgetPrice(customerID, custBudget, invoiceHeader);
					} catch (final Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, "");
					}

					InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, custBudget.getCode(), custBudget.getDescription(), qty, 0f, 0f, qty * price,
							(price == 0.0) ? -999f : price, invoiceHeader.getCustomer().getDefaultBU().getID(), "", 0f, 0f, 0, 0f);

					invLine.setTaxGroup(taxGroup);

					double sumInvoiceLinesAmount = 0f;
					final ArrayList linesToUpdate = new ArrayList();
					double factor = 0;
					// calculate the adjustment lines
					final Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
					sumInvoiceLinesAmount = 0f;
					linesToUpdate.clear();
					factor = 0;
					while (itLines.hasNext()) {
						final InvoiceLine il = (InvoiceLine) itLines.next();
						// Only lines with this budget's code and line type ID 1, 2, 3, 4, 5, 26 or
						// 30 are summed and kept for rescaling.
						if ((il.getBudgetCode() != null && il.getBudgetCode().equals(custBudget.getCode()))
								&& ((il.getInvoiceLineType().getID() == 1L) || (il.getInvoiceLineType().getID() == 2L)
								|| (il.getInvoiceLineType().getID() == 26L) || (il.getInvoiceLineType().getID() == 30L)
								|| (il.getInvoiceLineType().getID() == 5L) || (il.getInvoiceLineType().getID() == 4L) || (il.getInvoiceLineType()
								.getID() == 3L))) {
							sumInvoiceLinesAmount += il.getAmount();
							linesToUpdate.add(il);
						}
					}

					// Guards the division, so with no matching amount the factor is 0. Example:
					// qty 2 at price 50 gives 100, and matching lines of 32 and 48 (sum 80) give
					// factor 1.25.
					if (sumInvoiceLinesAmount != 0) {
						factor = qty * price / sumInvoiceLinesAmount;
					} else {
						factor = 0;
					}
					double sum = 0f;
					if (factor != 0 && !linesToUpdate.isEmpty()) {

						Iterator it = linesToUpdate.iterator();
						while (it.hasNext()) {
							InvoiceLine il = (InvoiceLine) it.next();
							// The old amount is kept as original amount, and the new one is
							// rounded to the currency's invoice amount decimals, so 32 and 48
							// become 40 and 60 and sum ends at 100.
							il.setOriginalAmount(il.getAmount());
							il.setAmount(ABSNumberUtils.round(il.getAmount() * factor, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
							sum += il.getAmount();

							List costCenterInvoiceLines = il.getAllCostCenterInvoiceLines();
							if (costCenterInvoiceLines != null && !costCenterInvoiceLines.isEmpty()) {
								Iterator it2 = costCenterInvoiceLines.iterator();
								while (it2.hasNext()) {
									CostCenterInvoiceLine costReportInfo = (CostCenterInvoiceLine) it2.next();
									// Cost-center amounts get the same factor but no rounding, so
									// their total can differ slightly from the rounded line
									// amount.
									costReportInfo.setOriginalAmount(costReportInfo.getAmount());
									costReportInfo.setAmount(costReportInfo.getAmount() * factor);
								}
							}

							List costCenterReportLines = il.getAllCostCenterReportLines();
							if (costCenterReportLines != null && !costCenterReportLines.isEmpty()) {
								Iterator it2 = costCenterReportLines.iterator();
								while (it2.hasNext()) {
									CostCenterReport costReportInfo = (CostCenterReport) it2.next();
									costReportInfo.setAmount(costReportInfo.getAmount() * factor);
								}
							}
						}
					}

					// The adjustment line negates both the quantity and the rounded sum (for the
					// example, -2 and -100). Unlike the first line, it passes the budget code
					// instead of an empty string, and the session's business unit instead of the
					// customer's default one.
					if (factor != 0) {
						invLine = createVariousInvoiceLine(invoiceHeader, custBudget.getCode(), custBudget.getDescription(), -qty, 0f, 0f, -sum, price, session.getCurrentBusinessUnit().getID(),
								custBudget.getCode(), 0f, 0f, 0, 0f);
						invLine.setTaxGroup(taxGroup);
					}
				}

			}
		}
	}//end createBudgetInvoiceLines



}
