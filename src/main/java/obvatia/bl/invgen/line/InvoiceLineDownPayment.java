/*
 * Creates down payment invoice lines, line type 32. The debit pass writes one various line per
 * customer down payment in the invoice entities, with cost center report and invoice entries for
 * the week of the invoice end date, and links the line to its down payment. The credit pass loads
 * down payment lines to invoice up to the end date and writes negated lines that reuse their cost
 * center entries and remark. Both passes record the links in invoiceEntities and copy them into
 * the processed entities.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.dal.customer.IPDCustomerDownPaymentInvLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineDownPayment extends AbstractInvoiceLineGenerator {

	IPDCustomerDownPaymentInvLine pdCustomerDownPaymentInvLine;

	/**
	 * 32 is the same line type id that doGenerateCreditLines checks.
	 */
	InvoiceLineDownPayment() {
		super(32, 0);
	}

	/**
	 * Uses the passed generator for its entities and does not check whether type 32 is defined,
	 * unlike the credit pass.
	 */
	public void doGenerateDebitLines(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();
		// Year and week both come from the end date and key the cost center report entries.
		int year = ABSDateUtils.getYearNumberOfWeek(invoiceHeader.getEndDate());
		int week = ABSDateUtils.getWeekNumber(invoiceHeader.getEndDate());
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);

		for (CustomerDownPayment cdp : invoiceEntities.getCustomerDownPayments()) {
			// New lists for each down payment, so each debit line carries only its own cost center
			// entries.
			ArrayList costCenterReportLines = new ArrayList();
			ArrayList costCenterInvoiceLines = new ArrayList();
			custInvGen.write_debugMessage(2, "CustomerDownPayment " + cdp.getAmount() + ", startDate=" + cdp.getStartDate());

			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cdp.getCostCenter(), year, week, 1, cdp.getAmount());
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cdp.getCostCenter(), 1, cdp.getAmount());

			// Quantity 1 and the down payment amount rounded to the currency's decimals; the line
			// belongs to the session's current business unit.
			InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceHeader, "-", getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), 1.0, 0, 0, ABSNumberUtils.round(cdp.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, session.getCurrentBusinessUnit().getID(), "", 0, 0, 0, 0);
			invLine.setInvoiceLineSubType(0L);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			CustomerDownPaymentInvLine cdpil = new CustomerDownPaymentInvLine();
			cdpil.setCustomerDownPayment(cdp);
			cdpil.setInvoiceLine(invLine);
			invoiceEntities.getCustomerDownPaymentInvLines().add(cdpil);
			invLine.setCostCenter(cdp.getCostCenter());
		}
		// Copied once after the loop, so the processed list gets every link gathered so far.
		invoiceEntities.getProcessedInvoiceEntities().getAllCdpInvLines().addAll(invoiceEntities.getCustomerDownPaymentInvLines());
	}

	public void doGenerateCreditLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<CustomerDownPaymentInvLine> customerDownPaymentInvLines = null;
		InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();
		// If type 32 is undefined, the list stays null and no credit lines are made.
		if (isInvoiceLineTypeDefined(32)) {
			custInvGen.write_debugMessage(1, "Create DOWN_PAYMENT Credit Invoice Lines");
			customerDownPaymentInvLines = pdCustomerDownPaymentInvLine.getLinesToInvoice(custInvGen.getParam().getCustomer().getID(), invoiceHeader.getEndDate());
		}
		if (customerDownPaymentInvLines != null) {
			for (CustomerDownPaymentInvLine cdpil : customerDownPaymentInvLines) {
				custInvGen.write_debugMessage(2, "CustomerDownPaymentInvLine " + cdpil.getInvoiceLine().getAmount() + ", invoiceNumber=" + cdpil.getInvoiceLine().getRemark());
				// Quantity and amount are negated from the earlier line, e.g. qty 1 and 150.00
				// become -1 and -150.00.
				InvoiceLineVarious creditInvoiceLine = createVariousInvoiceLine(invoiceHeader, "-", getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), -cdpil.getInvoiceLine().getBilledQty(), 0, 0, -cdpil.getInvoiceLine().getAmount(), 0, session.getCurrentBusinessUnit().getID(), "", 0, 0, 0, 0);
				creditInvoiceLine.setInvoiceLineSubType(1L);
				creditInvoiceLine.setAllCostCenterInvoiceLines(cdpil.getInvoiceLine().getAllCostCenterInvoiceLines());
				creditInvoiceLine.setAllCostCenterReportLines(cdpil.getInvoiceLine().getAllCostCenterReportLines());
				// The remark is carried over; the debug message logs it as the invoice number.
				creditInvoiceLine.setRemark(cdpil.getInvoiceLine().getRemark());
				// The same link object now holds both the original and the credit line and is
				// added to the entities list again.
				cdpil.setCreditInvoiceLine(creditInvoiceLine);
				invoiceEntities.getCustomerDownPaymentInvLines().add(cdpil);
				creditInvoiceLine.setCostCenter(cdpil.getCustomerDownPayment().getCostCenter());
			}
			invoiceEntities.getProcessedInvoiceEntities().getAllCdpInvLines().addAll(invoiceEntities.getCustomerDownPaymentInvLines());
		}
	}

}
