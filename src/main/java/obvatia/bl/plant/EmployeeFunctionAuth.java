/*
 * Holds one authorization of an employee function: an int authorization level, an int order type,
 * a back reference to the owning EmployeeFunction and a raw list of definitions.
 * EmployeeFunctionAuthDef entries point back to this class, so it sits between a function and its
 * definition lines.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * EmployeeFunctionAuth of the delivery, scanning and plant part, written from its callers.
 */
public class EmployeeFunctionAuth extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private int authorizationLevel;
  private EmployeeFunction employeeFunction;
  /**
   * This raw ArrayList is shared by reference with whoever called the setter. Elements read from
   * it need a cast to their own type.
   */
  private ArrayList employeeFunctionAuthorizationsDef;
  private int orderType;

  public EmployeeFunctionAuth() {
  }

  public EmployeeFunctionAuth(long id) {
    setID(id);
  }

  public int getAuthorizationLevel() {
    return authorizationLevel;
  }

  public EmployeeFunction getEmployeeFunction() {
    return employeeFunction;
  }

  public ArrayList getEmployeeFunctionAuthorizationsDef() {
    return employeeFunctionAuthorizationsDef;
  }

  public int getOrderType() {
    return orderType;
  }

  public void setAuthorizationLevel(int authorizationLevel) {
    this.authorizationLevel = authorizationLevel;
  }

  public void setEmployeeFunction(EmployeeFunction employeeFunction) {
    this.employeeFunction = employeeFunction;
  }

  public void setOrderType(int orderType) {
    this.orderType = orderType;
  }

  public void setEmployeeFunctionAuthorizationsDef(ArrayList employeeFunctionAuthorizationsDef) {
    this.employeeFunctionAuthorizationsDef = employeeFunctionAuthorizationsDef;
  }
}
