/*
 * Marks a dialog as belonging to an employee function, with a flag saying whether it is
 * selectable. It is the element type of EmployeeFunction's dialog list and points back to that
 * function.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;

/**
 * EmployeeFunctionDialogs of the delivery, scanning and plant part, written from its callers.
 */
public class EmployeeFunctionDialogs extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Dialogs dialogs;
  private EmployeeFunction employeeFunction;
  /**
   * This is false on a new instance, so a dialog is not selectable until setSelectable(true) is
   * called.
   */
  private boolean selectable;

  public EmployeeFunctionDialogs() {
  }

  public EmployeeFunctionDialogs(long id) {
    setID(id);
  }

  public Dialogs getDialogs() {
    return dialogs;
  }

  public EmployeeFunction getEmployeeFunction() {
    return employeeFunction;
  }

  public boolean isSelectable() {
    return selectable;
  }

  public void setDialogs(Dialogs dialogs) {
    this.dialogs = dialogs;
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  public void setEmployeeFunction(EmployeeFunction employeeFunction) {
    this.employeeFunction = employeeFunction;
  }
}
