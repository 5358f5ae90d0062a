/*
 * Holds one statement line: an amount and a percentage, a debit/credit marker as text, a
 * transaction reference, the delToCustomer link and references to an ARTransaction and to the
 * header, which is typed InvoiceHeader. Values are stored exactly as given. Nothing here derives
 * the amount from the percentage or checks the marker.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

/**
 * StatementLine.
 */
public class StatementLine extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private ARTransaction aRTransaction;
  private double amount;
  private InvoiceHeader statementHeader;
  private String transactionReference;
  /**
   * Free text; the class does not restrict it to particular values or relate it to the sign of
   * amount.
   */
  private String debitCredit;
  private CustomerLink delToCustomer;
  private double percentage;

  public StatementLine() {
    super();
  }

  public StatementLine(long id) {
    super(id);
  }

  /**
   * Empty, so amount and percentage start at 0.0 and all strings and references at null.
   */
  public void fillDefaultValues() {
  }

  public ARTransaction getARTransaction() {
    return aRTransaction;
  }

  public void setARTransaction(ARTransaction aRTransaction) {
    this.aRTransaction = aRTransaction;
  }

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public InvoiceHeader getStatementHeader() {
    return statementHeader;
  }

  public void setStatementHeader(InvoiceHeader statementHeader) {
    this.statementHeader = statementHeader;
  }

  public String getTransactionReference() {
    return transactionReference;
  }

  public void setTransactionReference(String transactionReference) {
    this.transactionReference = transactionReference;
  }

  public String getDebitCredit() {
    return debitCredit;
  }

  public void setDebitCredit(String debitCredit) {
    this.debitCredit = debitCredit;
  }

  public CustomerLink getDelToCustomer() {
    return delToCustomer;
  }

  public void setDelToCustomer(CustomerLink delToCustomer) {
    this.delToCustomer = delToCustomer;
  }

  public double getPercentage() {
    return percentage;
  }

  public void setPercentage(double percentage) {
    this.percentage = percentage;
  }


  private InvoiceLineType invoiceLineType;

  public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
    this.invoiceLineType = invoiceLineType;
  }

  private ARTransactionType transaction;

  public void setTransaction(ARTransactionType transaction) {
    this.transaction = transaction;
  }

  private Date transactionDate;

  public void setTransactionDate(Date transactionDate) {
    this.transactionDate = transactionDate;
  }
}
