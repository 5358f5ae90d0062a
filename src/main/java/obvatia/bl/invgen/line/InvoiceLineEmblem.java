package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.IssueHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Charges made from issue histories (garments issued with an emblem, exchanged or custom-made
 * garments): each issue history gets its price and charge status; the charged quantities and
 * amounts are summed per processing business unit into one line each. The subclasses say which
 * issue histories, which price and which status rules apply.
 */
public abstract class InvoiceLineEmblem extends AbstractInvoiceLineGenerator {

  protected InvoiceLineEmblem(int invoiceLineType, int invoiceLineSubType) {
    super(invoiceLineType, invoiceLineSubType);
  }

  /** Reads the issue histories to charge into {@link #issueHistories}. */
  protected abstract void getDataToInvoice() throws ServerArchipelException;

  /** Whether the customer's budget protection covers these charges (then nothing is billed). */
  protected abstract boolean verifyIfExcludeBugdetProtection(Customer customer);

  /** Type, subtype, number and texts of a charge line. */
  protected abstract void setInvoiceLineTypeAndSubtype(InvoiceLine invLine, Customer customer) throws ServerArchipelException;

  protected abstract double findPrice(InvoiceHeader invoiceHeader, IssueHistory ih) throws ServerArchipelException;

  protected abstract void setStatusAndAmountOnIssueHistory(InvoiceHeader invoiceHeader, Date endFreeDate, double price,
      IssueHistory issueHistory, boolean excludeBP, boolean firstFreePrep);

  /** Issue histories assigned before this date are free. */
  protected abstract Date setEndFreeDate(Customer customer);

  protected abstract void setBillQtyAndAmount(BusinessUnit processBU, HashMap<Long, Integer> billedQtyForProcessBU,
      HashMap<Long, Double> amountForProcessBU, IssueHistory ih, boolean excludeBP, double price);

  /** Records the processed issue histories so their status is stored with the invoice. */
  protected abstract void setProcessedEntities(ArrayList processedIssueHistoryLine);

  /** Whether the charge lines are made (detailed) or the issue histories only get their status. */
  protected abstract boolean isDetailed(Customer customer);

  protected abstract void setPrepCharge(double price, IssueHistory ih);

  protected abstract BusinessUnit getProcessBU(IssueHistory ih);

  @Override
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // Fills issueHistories; when none are found, no status is recorded and no line is made.
    getDataToInvoice();
    if (issueHistories == null || issueHistories.isEmpty()) {
      return;
    }
    Customer customer = invoiceHeader.getCustomer();
    // Decided once per invoice and applied to every issue history.
    boolean excludeBP = verifyIfExcludeBugdetProtection(customer);
    Date endFreeDate = setEndFreeDate(customer);
    // Linked maps keep the lines in the order in which each business unit first appears.
    HashMap<Long, Integer> billedQtyForProcessBU = new LinkedHashMap<>();
    HashMap<Long, Double> amountForProcessBU = new LinkedHashMap<>();
    HashMap<Long, BusinessUnit> processBUs = new HashMap<>();
    ArrayList processed = new ArrayList();
    boolean firstFreePrep = true;
    for (Object o : issueHistories) {
      IssueHistory ih = (IssueHistory) o;
      double price = findPrice(invoiceHeader, ih);
      setStatusAndAmountOnIssueHistory(invoiceHeader, endFreeDate, price, ih, excludeBP, firstFreePrep);
      // firstFreePrep is true for the first issue history only.
      firstFreePrep = false;
      setPrepCharge(price, ih);
      BusinessUnit bu = getProcessBU(ih);
      if (bu == null) {
        // Issue histories without a processing business unit go under the invoice business unit,
        // which must then be non-null.
        bu = invoiceHeader.getInvoiceBusinessUnit();
      }
      processBUs.put(bu.getID(), bu);
      setBillQtyAndAmount(bu, billedQtyForProcessBU, amountForProcessBU, ih, excludeBP, price);
      processed.add(ih);
    }
    // Statuses are recorded even when the customer is not detailed and no line is made.
    setProcessedEntities(processed);
    if (!isDetailed(customer)) {
      return;
    }
    // Two decimals when the invoice has no currency.
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    // Only business units present in the quantity map get a line; an amount for a unit missing
    // there is not billed.
    for (java.util.Map.Entry<Long, Integer> e : billedQtyForProcessBU.entrySet()) {
      double amount = amountForProcessBU.get(e.getKey()) == null ? 0 : amountForProcessBU.get(e.getKey()).doubleValue();
      // A unit with quantity 0 but a non-zero amount still gets a line, with price 0.
      if (e.getValue().intValue() == 0 && amount == 0) {
        continue;
      }
      InvoiceLineVarious line = new InvoiceLineVarious();
      line.setInvoiceHeader(invoiceHeader);
      line.setInvoiceLineType(getInvoiceLineTypeObject());
      setInvoiceLineTypeAndSubtype(line, customer);
      line.setBilledQty(e.getValue().intValue());
      line.setAmount(ABSNumberUtils.round(amount, decimals));
      // Price is amount divided by quantity, rounded, so 10.00 for 3 gives 3.33, and 3 × 3.33 does
      // not equal the amount.
      line.setPrice(e.getValue().intValue() == 0 ? 0 : ABSNumberUtils.round(amount / e.getValue().intValue(), decimals));
      line.setProcessingBusinessUnit(processBUs.get(e.getKey()));
      line.setGenerated(true);
      if (invoiceHeader.getInvoiceLines() == null) {
        invoiceHeader.setInvoiceLines(new ArrayList<>());
      }
      invoiceHeader.getInvoiceLines().add(line);
    }
  }
}
