/*
 * Persistent link between a customer, a business unit, a tax group and a SpecialCharge, holding
 * the customer's own amount for that charge. It only stores references and a number: nothing here
 * checks that these belong together or works out the amount from the charge.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

/**
 * CustomerSpecialCharge.
 */
public class CustomerSpecialCharge extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;

  private BusinessUnit businessUnit;
  private Customer customer;
  private TaxGroup taxGroup;

  public CustomerSpecialCharge() {
    super();
  }

  public CustomerSpecialCharge(long id) {
    super(id);
  }

  /**
   * Sets nothing, so a new instance keeps null references and an amount of 0.0 until the setters
   * run.
   */
  public void fillDefaultValues() {
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public TaxGroup getTaxGroup() {
    return taxGroup;
  }

  public void setTaxGroup(TaxGroup taxGroup) {
    this.taxGroup = taxGroup;
  }


  /** The special charge agreed with the customer. */
  private SpecialCharge specialCharge;

  public SpecialCharge getSpecialCharge() {
    return specialCharge;
  }

  public void setSpecialCharge(SpecialCharge specialCharge) {
    this.specialCharge = specialCharge;
  }

  /** The customer's own amount of the charge. */
  private double amount;

  public double getAmount() {
    return amount;
  }

  /**
   * Accepts any double; zero or a negative amount is stored as given, with no range check.
   */
  public void setAmount(double amount) {
    this.amount = amount;
  }
}
