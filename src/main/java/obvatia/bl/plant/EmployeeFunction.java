/*
 * Holds one employee function: code, description, active flag, a typed list of its authorizations,
 * a typed list of its dialogs and a raw list of related employees. Each EmployeeFunctionAuth and
 * EmployeeFunctionDialogs entry also points back to a function, so the link exists from both
 * sides. Nothing here keeps the two sides in step.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * A function an employee can have, with its authorizations and dialogs.
 */
public class EmployeeFunction extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private String description;
  /**
   * The lists are stored and returned as the same ArrayList objects the setters receive. They are
   * null until set.
   */
  private ArrayList<EmployeeFunctionAuth> employeeFunctionAuthorizations;
  private boolean active;
  /**
   * This is a raw ArrayList, so reading an element as an Employee needs a cast.
   */
  private ArrayList relatedEmployees;

  public EmployeeFunction() {
  }

  public EmployeeFunction(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public ArrayList<EmployeeFunctionAuth> getEmployeeFunctionAuthorizations() {
    return employeeFunctionAuthorizations;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setRelatedEmployees(ArrayList relatedEmployees) {
    this.relatedEmployees = relatedEmployees;
  }

  public void setEmployeeFunctionAuthorizations(ArrayList<EmployeeFunctionAuth> employeeFunctionAuthorizations) {
    this.employeeFunctionAuthorizations = employeeFunctionAuthorizations;
  }

  private ArrayList<EmployeeFunctionDialogs> employeeFunctionDialogs;

  public ArrayList<EmployeeFunctionDialogs> getEmployeeFunctionDialogs() {
    return employeeFunctionDialogs;
  }

  public void setEmployeeFunctionDialogs(ArrayList<EmployeeFunctionDialogs> employeeFunctionDialogs) {
    this.employeeFunctionDialogs = employeeFunctionDialogs;
  }

  public ArrayList getRelatedEmployees() {
    return relatedEmployees;
  }
}
