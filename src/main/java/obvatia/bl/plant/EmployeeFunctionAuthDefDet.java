/*
 * Adds detail to an authorization definition: a currency and a maximum order amount, linked back
 * to its EmployeeFunctionAuthDef.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

/**
 * EmployeeFunctionAuthDefDet of the delivery, scanning and plant part, written from its callers.
 */
public class EmployeeFunctionAuthDefDet extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * This is null until setCurrency is called.
   */
  private Currency currency;
  private EmployeeFunctionAuthDef employeeFunctionAuthDef;
  /**
   * This is an int, so amounts are whole numbers up to 2,147,483,647. The amount carries no
   * currency itself; that comes from the currency field.
   */
  private int maxOrderAmount;

  public EmployeeFunctionAuthDefDet() {
  }

  public EmployeeFunctionAuthDefDet(long id) {
    setID(id);
  }

  public Currency getCurrency() {
    return currency;
  }

  public EmployeeFunctionAuthDef getEmployeeFunctionAuthDef() {
    return employeeFunctionAuthDef;
  }

  public int getMaxOrderAmount() {
    return maxOrderAmount;
  }

  public void setCurrency(Currency currency) {
    this.currency = currency;
  }

  public void setEmployeeFunctionAuthDef(EmployeeFunctionAuthDef employeeFunctionAuthDef) {
    this.employeeFunctionAuthDef = employeeFunctionAuthDef;
  }

  public void setMaxOrderAmount(int maxOrderAmount) {
    this.maxOrderAmount = maxOrderAmount;
  }
}
