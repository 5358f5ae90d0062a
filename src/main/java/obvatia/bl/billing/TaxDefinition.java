/*
 * Links a States record to a TaxGroup and keeps the set of invoice line type ids it taxes, plus a
 * flag to suppress the state tax and a one-character flag. Taxability is tracked only in the
 * private set, reached through the two methods at the end.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * TaxDefinition.
 */
public class TaxDefinition extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private char dbFlag;
  private States states;
  private TaxGroup taxGroup;
  private boolean suppressStateTax;

  public TaxDefinition() {
    super();
  }

  public TaxDefinition(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public char getDbFlag() {
    return dbFlag;
  }

  public void setDbFlag(char dbFlag) {
    this.dbFlag = dbFlag;
  }

  public States getStates() {
    return states;
  }

  public void setStates(States states) {
    this.states = states;
  }

  public TaxGroup getTaxGroup() {
    return taxGroup;
  }

  public void setTaxGroup(TaxGroup taxGroup) {
    this.taxGroup = taxGroup;
  }

  public boolean isSuppressStateTax() {
    return suppressStateTax;
  }

  public void setSuppressStateTax(boolean suppressStateTax) {
    this.suppressStateTax = suppressStateTax;
  }







  /** Invoice line type ids that this tax definition taxes. */
  private java.util.HashSet<Long> taxableInvoiceLineTypes = new java.util.HashSet<>();

  /**
   * An id counts as taxable only if its last setting was true. A new definition's set is empty, so
   * every type reads as not taxable until marked.
   */
  public boolean isInvoiceLineTaxable(long invoiceLineTypeID) {
    return taxableInvoiceLineTypes.contains(Long.valueOf(invoiceLineTypeID));
  }

  /**
   * Set semantics make repeats harmless: marking id 7 taxable twice stores one entry, and a single
   * call with false then makes isInvoiceLineTaxable(7) return false.
   */
  public void setInvoiceLineTaxable(long invoiceLineTypeID, boolean taxable) {
    if (taxable) {
      taxableInvoiceLineTypes.add(Long.valueOf(invoiceLineTypeID));
    } else {
      taxableInvoiceLineTypes.remove(Long.valueOf(invoiceLineTypeID));
    }
  }
}
