package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * ARTransactionType.
 */
public class ARTransactionType extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public ARTransactionType() {
    super();
  }

  public ARTransactionType(long id) {
    super(id);
  }

  /**
   * Empty: debitCredit and code stay null, and typeNumber stays 0.
   */
  public void fillDefaultValues() {
  }


  /** "D" for charges, "C" for payments and credits. */
  private String debitCredit;
  /** Kind of transaction within its side (e.g. 1 invoice, 5 card payment). */
  private int typeNumber;
  private String code;

  public String getDebitCredit() {
    return debitCredit;
  }

  /**
   * Stores any string; nothing here limits it to "D" or "C".
   */
  public void setDebitCredit(String debitCredit) {
    this.debitCredit = debitCredit;
  }

  public int getTypeNumber() {
    return typeNumber;
  }

  /**
   * Any int is accepted; no range is checked.
   */
  public void setTypeNumber(int typeNumber) {
    this.typeNumber = typeNumber;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }
}
