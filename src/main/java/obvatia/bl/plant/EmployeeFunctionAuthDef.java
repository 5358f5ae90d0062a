/*
 * Links a definition line to its EmployeeFunctionAuth and carries two int codes, one for the
 * authorization type and one for the period definition. EmployeeFunctionAuthDefDet in turn points
 * to this class to add a currency and a maximum order amount.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * A definition line of an authorization of an employee function (EMPLOYEEFUNCTIONAUTHDEF): the kind of authorization and the period it applies to.
 */
public class EmployeeFunctionAuthDef extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private EmployeeFunctionAuth employeeFunctionAuth;
  /**
   * Both codes are plain ints with no range check. A new instance reports 0 for each.
   */
  private int authorizationType;
  private int periodDefinition;

  public EmployeeFunctionAuthDef() {
  }

  public EmployeeFunctionAuthDef(long id) {
    setID(id);
  }

  public EmployeeFunctionAuth getEmployeeFunctionAuth() {
    return employeeFunctionAuth;
  }

  public void setAuthorizationType(int authorizationType) {
    this.authorizationType = authorizationType;
  }

  public void setPeriodDefinition(int periodDefinition) {
    this.periodDefinition = periodDefinition;
  }

  public void setEmployeeFunctionAuth(EmployeeFunctionAuth employeeFunctionAuth) {
    this.employeeFunctionAuth = employeeFunctionAuth;
  }

  public int getAuthorizationType() {
    return authorizationType;
  }

  public int getPeriodDefinition() {
    return periodDefinition;
  }
}
