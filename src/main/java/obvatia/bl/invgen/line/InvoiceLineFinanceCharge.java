/*
 * Builds finance charge invoice lines as a percentage of each finance charge's amount due.
 * doGenerateDirectLines reads outstanding charges from the finance charge store and creates one
 * taxed various line per charge. Unless the invoice is a sample, it also stores each charge with
 * its processed date. doGeneratePeriodicalLines takes charges from the generator's initial
 * collection, puts each on the customer's default cost center and hands the whole list to the
 * processed invoice entities. Both paths stop unless the header already has invoice lines and the
 * debtor's billing info has finance charge put on equal to 1 and finance charge days above zero.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.FinanceCharge;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineFinanceCharge extends AbstractInvoiceLineGenerator {

  IPDCustomer pdCustomer;

  IPDFinanceCharge pdFinanceCharge;

  InvoiceLineFinanceCharge()
  {
    // Passes 13 and 0 to the parent; the same pair appears in the tax group key "13*0" below.
    super(13, 0);
  }


  @Override
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader)
      throws ServerArchipelException {
    Customer customer = invoiceHeader.getCustomer();
    // Finance charges are only added for a customer billed for garments or linen on the invoice
    // date.
    if (customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) || customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
      addFinanceChargeLines(customer, invoiceHeader, (custInvGen.getParam().isSampleInvoice()));
    }
  }

  /**
   * This will generate all outstanding finance charge lines and mark them as processed.
   *
   * @param customer                       Customer for which the finance charge line must be calculated
   * @param invoiceHeader                  current Invoice
   * @param sampleInvoice                  if this is a sample invoice (so only build and not mark as processed)
   */
  public void addFinanceChargeLines(Customer customer, InvoiceHeader invoiceHeader, boolean sampleInvoice) throws
      ServerArchipelException {

    if (!isInvoiceLineTypeDefined(13)) {
      return;
    }

    // Returns early when the header has no lines yet, so this yields nothing if it runs before
    // other lines are added.
    if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty())
    {
      // no invoice lines, so no finance charge
      return;
    }

    CustomerBillingInfo cbi = invoiceHeader.getDebtor().getCustomerBillingInfo();

    // Finance charge days is filled in AND finance charges should be put on
    if (cbi.getFinanceChargePutOn() != 1 || cbi.getFinanceChargeDays() <= 0) {
      return;
    }

    ArrayList financeCharges = pdFinanceCharge.getOutstandingFinanceChargesForCustomer(customer.getID(), false);

    if (financeCharges == null || financeCharges.isEmpty()) {
      return;
    }
    Iterator it = financeCharges.iterator();
    HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());
    TaxGroup taxGroup = null;
    if (taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
      // The key joins line type and subtype with an asterisk. When the country map has no entry
      // for it, the tax group comes from the utility bean instead.
      String key = "13*0";
      taxGroup = (TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
    }
    if (taxGroup == null) {
      taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 4, 13L);
    }

    while (it.hasNext()) {

      FinanceCharge fc = (FinanceCharge)it.next();

      // Percentage of the amount due, e.g. 200.0 at 1.5 gives 3.0. The line amount is rounded to
      // the currency's invoice decimals, while the unrounded value is passed as the last two
      // arguments.
      double amount = (fc.getAmountDue() * fc.getPercentage()) / 100;
      InvoiceLineVarious invoiceLine = createVariousInvoiceLine(invoiceHeader, null, getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), null),
          ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), fc.getPercentage(),
          true, taxGroup, fc.getCutOffDate(), null, 0.0, null, null, session.getCurrentBusinessUnit().getID(), amount, amount);
      // Keeps on the line the amount due that the percentage was taken from.
      invoiceLine.setOverAmount(fc.getAmountDue());

      // Set the line number only for lines with an amount
      if (invoiceLine.getAmount()>0){
        // A line whose amount is zero or less, such as one with a zero percentage, gets no line
        // number.
        invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
      }

      // On a sample invoice the charge is neither given a processed date nor stored.
      if (!sampleInvoice) {
        fc.setDateProcessed(invoiceHeader.getInvoiceDate());
        pdFinanceCharge.store(fc);
      }
    }
  }


  public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    if (!custInvGen.isInvoiceLineTypeDefined(13)) {
      return;
    }
    custInvGen.write_debugMessage(1, "Create FINANCE Invoice Lines");

    // The charges come from the generator's FINANCECHARGES initial collection instead of the store
    // query used by the direct path.
    ArrayList<FinanceCharge> financeCharges = (ArrayList<FinanceCharge>) custInvGen.getInitialCollection(CustomerCollection.FINANCECHARGES);

    if (financeCharges.isEmpty()){
      return;
    }

    if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty())
    {
      // no invoice lines, so no finance charge
      return;
    }

    CustomerBillingInfo cbi = invoiceHeader.getDebtor().getCustomerBillingInfo();

    // Finance charge days is filled in AND finance charges should be put on
    if (cbi.getFinanceChargePutOn() != 1 || cbi.getFinanceChargeDays() <= 0) {
      return;
    }

    CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
    CostCenterInvoiceLineProcess ccil =  Main.getBean(CostCenterInvoiceLineProcess.class);

    CostCenter defaultCostCenter = custInvGen.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());

    for (FinanceCharge fc : financeCharges) {

      double amount = (fc.getAmountDue() * fc.getPercentage()) / 100;
      // New lists are made for each charge. The full amount due goes on the default cost center,
      // then both cost center processes run with the percentage as a fraction (1.5 becomes 0.015)
      // and two decimals more than the currency's invoice decimals.
      ArrayList costCenterReportLines = new ArrayList();
      ArrayList costCenterInvoiceLines = new ArrayList();
      ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, invoiceHeader.getEndDate(), fc.getAmountDue());
      ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, defaultCostCenter, fc.getAmountDue());
      ccrp.processCostCenterReport(costCenterReportLines, fc.getPercentage() / 100, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
      ccil.processCostCenterInvoice(costCenterInvoiceLines, fc.getPercentage() / 100, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0);

      InvoiceLineVarious invoiceLine = createVariousInvoiceLine(invoiceHeader, "", getInvLineDescription(invoiceHeader.getCustomer().getLanguage(),
              custInvGen.getInvoiceEntities().getPlantLanguage()), 0.0, fc.getAmountDue(), fc.getPercentage(),
          ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0.0,
          invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);
      invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
      invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
      // The processed date is set on the object only, sample invoice or not; nothing is stored
      // here, and the whole list is handed over after the loop.
      fc.setDateProcessed(invoiceHeader.getInvoiceDate());
    }
    invoiceEntities.getProcessedInvoiceEntities().setFinanceCharges(financeCharges);
  }
}
