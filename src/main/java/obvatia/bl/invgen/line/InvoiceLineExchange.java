/*
 * Generates the exchange charge invoice line by overriding the emblem line generator for issue
 * histories collected for exchange charging. Lines are only generated when the garment exchange
 * charge module is on and the customer is set up for exchange charges. Otherwise the collected
 * histories get status 6 and nothing is invoiced. For each issue history, findPrice looks up the
 * customer's exchange charge price, setStatusAndAmountOnIssueHistory stores the amount and picks a
 * status, and setBillQtyAndAmount adds only status 0 histories to per-business-unit totals. The
 * value -999.0 carries a missing price from findPrice to the status step.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.customer.IPDCustomerExchangeCharge;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSSystemUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineExchange extends InvoiceLineEmblem {

  private IPDCustomerExchangeCharge pdCustomerExchangeCharge;

  public InvoiceLineExchange() {
    // Passes 12 and 40 to the parent; 40 is also the subtype that setInvoiceLineTypeAndSubtype
    // puts on the line.
    super(12, 40);
  }

  @Override
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader)
      throws ServerArchipelException {
    custInvGen.write_debugMessage(3, "EXCHANGE_CHARGE Line");
    boolean generateLine = (custInvGen.getSettingOrModule().hasModule(ABSModules.GARMENTEXCHANGECHARGE))
        && invoiceHeader.getCustomer().getCustomerExtraInfo().isChargeExchangeCharge();
    if (!generateLine){
      custInvGen.write_debugMessage(3,  "Customer is not set up for exchange charge : module " + settingsAndModules.hasModule(ABSModules.GARMENTEXCHANGECHARGE)
          + " customer.isChargeExchangeCharge: " + invoiceHeader.getCustomer().getCustomerExtraInfo().isChargeExchangeCharge());
      // Since we didn't call super here - we should still set the Exchange charge status
      issueHistories = custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY_FOR_EXCHANGECHARGE);
      if (!ABSSystemUtils.isEmpty(this.issueHistories))
      {
        // Because the parent generation is skipped on this path, each collected history is still
        // marked, with status 6.
        this.issueHistories.forEach((ih)->((IssueHistory)ih).setExchangeChargeStatus((byte) 6));
      }
      return;
    }
    super.doGenerateDirectLines(invoiceHeader);
  }


  @SuppressWarnings("unchecked")
  @Override
  protected void getDataToInvoice()
      throws ServerArchipelException {
    issueHistories = (ArrayList<IssueHistory>) custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY_FOR_EXCHANGECHARGE);
  }

  @Override
  protected boolean verifyIfExcludeBugdetProtection(Customer cu) {
    // Exchange charges are never excluded for budget protected customers
    return false;
  }

  @Override
  protected void setInvoiceLineTypeAndSubtype(InvoiceLine invLine, Customer customer)
      throws ServerArchipelException {
    // Takes the next number from the shared invoice entities counter and advances it, so the next
    // line gets the following number.
    invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
    invLine.setInvoiceLineSubType(40L);
    invLine.setDescription(res.getString("ExchangeChargeDescription"));
    invLine.setSubjectToMinimum(invoiceEntities.getInvoiceLineTypes().get(invoiceLineType).isIncludeInMinimumCalc());
    invLine.setCode("EXCHANGE CHARGE");
  }

  @Override
  protected double findPrice(InvoiceHeader invoiceHeader, IssueHistory ih)
      throws ServerArchipelException {
    IPOPrice poPrice = pdCustomerExchangeCharge.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
    // -999.0 marks a missing price; the status step turns it into status 5 and a zero amount.
    return poPrice != null ? poPrice.getPrice() : -999.0;
  }

  @Override
  protected void setStatusAndAmountOnIssueHistory(final InvoiceHeader invoiceHeader, Date endFreeDate, final double price,
      final IssueHistory issueHistory, boolean excludeBP, boolean firstFreePrep) {
    // Exchange price per pair for extra issued exchanges depending on the Exchange Status.
    issueHistory.setAmount((price != -999.0 && !excludeBP) ? ABSNumberUtils.round(price * issueHistory.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()) : 0.0) ;
    // The amount above is price times quantity, rounded to the currency's invoice decimals: 2.5 x
    // 3 gives 7.50 with two decimals. It is 0.0 when the price is missing or excludeBP is set, and
    // the same value is kept as the exchange charge price.
    issueHistory.setExchangeChargePrice(issueHistory.getAmount());      

    // Exchange charge status:
    // - 0: to be invoiced
    // - 3: exchange charge not applicable for the reason code
    // - 4: assigned before the end free date
    // - 5: price not defined

    if (issueHistory.getReasonCode() != null && issueHistory.getReasonCode().isChargeExchangeCharge() == false && issueHistory.getExchangeChargeStatus() == 0) {
      // This test comes first and applies only while the status is still 0, so a reason code that
      // disallows exchange charges wins over the date and price rules.
      issueHistory.setExchangeChargeStatus((byte) 3);
    }
    else if (ABSDateUtils.compareSQLDates(issueHistory.getAssignDate(), endFreeDate) < 0) {
      issueHistory.setExchangeChargeStatus((byte) 4);
    }
    else if (price == -999.0) {
      issueHistory.setExchangeChargeStatus((byte) 5);
    } else
    // A price is defined again: the line becomes invoiceable
    if (issueHistory.getExchangeChargeStatus() == 5){
      // Only status 5 is reset; a history already in status 3 or 4 keeps that status even now that
      // a price exists.
      issueHistory.setExchangeChargeStatus((byte) 0);
    }
  }

  @Override
  protected Date setEndFreeDate(Customer customer) {
    // The end free date is the customer's active date, so issues assigned before it get status 4.
    Date endFreeDate = customer.getDateActive();
    custInvGen.write_debugMessage(2, "End Free Date=" + endFreeDate);
    return endFreeDate;
  }


  @Override
  protected void setBillQtyAndAmount(BusinessUnit processBU, HashMap<Long, Integer> billedQtyForProcessBU,
      HashMap<Long, Double> amountForProcessBU, IssueHistory ih, boolean excludeBP, double price) {
    custInvGen.write_debugMessage(3, "Issue History ID=" + ih.getID() + ", QTY=" + ih.getQuantity() + " ,processBU " + processBU.getID() + ", Price=" + price
        + ", ReasonCodeID=" + (ih.getReasonCode() == null ? -999L : ih.getReasonCode().getID()) + ", STATUS=" + ih.getExchangeChargeStatus() + ", ASSIGNDATE=" + ih.getAssignDate());
    int billQty = 0;
    double amount = 0.0;
    // Only status 0 histories add to the totals, which are kept per process business unit ID.
    // Example: a unit at 4 pieces and 10.0, plus a history of 2 pieces and 5.0, becomes 6 and
    // 15.0.
    if (ih.getExchangeChargeStatus() == 0) {
      if (billedQtyForProcessBU.get(processBU.getID()) != null) {
        billQty = billedQtyForProcessBU.get(processBU.getID()).intValue();
        amount = amountForProcessBU.get(processBU.getID()).doubleValue();
      }
      else {
        billQty = 0;
        amount = 0.0;
      }
      amount += ih.getAmount();
      // With excludeBP set, the amount is still added but the quantity is not counted.
      billQty += excludeBP ? 0 : ih.getQuantity();
      billedQtyForProcessBU.put(processBU.getID(), billQty);
      amountForProcessBU.put(processBU.getID(), amount);
    }
  }

  @Override
  protected void setProcessedEntities(ArrayList processedIssueHistoryLine) {
    // Nothing to do for exchange charges
  }


  @Override
  protected boolean isDetailed(Customer customer) {
    return true;
  }

  @Override
  protected void setPrepCharge(double price,
      IssueHistory ih) {
    // No prep charge with exchange charge
  }

  @Override
  protected BusinessUnit getProcessBU(IssueHistory ih) {
    // The for business unit takes precedence; the process business unit is used only when it is
    // not set.
    BusinessUnit processBU = ih.getForBusinessUnit();
    if (processBU == null) {
      processBU = ih.getProcessBusinessUnit();
    }
    return processBU;
  }
}
