/*
 * Holds one line of a weighing ticket: department, weighing category, gross and tare weight, and a
 * reference back to the owning WeighingTicket. Every field has a plain accessor pair with no
 * checks, and no weight is derived from the two stored ones.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;
import obvatia.bl.product.WeighingCategory;

/**
 * WeighingTicketLine of the delivery, scanning and plant part, written from its callers.
 */
public class WeighingTicketLine extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Department department;
  /**
   * Gross and tare are stored as independent doubles; nothing in this class relates one to the
   * other.
   */
  private double grossWeight;
  private double tareWeight;
  private WeighingCategory weighingCategory;
  private WeighingTicket weighingTicket;

  public WeighingTicketLine() {
  }

  /**
   * Sets only the inherited ID; the weights start at 0.0 and all references at null.
   */
  public WeighingTicketLine(long id) {
    setID(id);
  }

  public Department getDepartment() {
    return department;
  }

  public double getGrossWeight() {
    return grossWeight;
  }

  public double getTareWeight() {
    return tareWeight;
  }

  public WeighingCategory getWeighingCategory() {
    return weighingCategory;
  }

  public WeighingTicket getWeighingTicket() {
    return weighingTicket;
  }

  public void setDepartment(Department department) {
    this.department = department;
  }

  public void setGrossWeight(double grossWeight) {
    this.grossWeight = grossWeight;
  }

  public void setTareWeight(double tareWeight) {
    this.tareWeight = tareWeight;
  }

  public void setWeighingCategory(WeighingCategory weighingCategory) {
    this.weighingCategory = weighingCategory;
  }

  /**
   * Sets only this side of the link; the owning ticket's line list is not updated here, so callers
   * keep both sides consistent.
   */
  public void setWeighingTicket(WeighingTicket weighingTicket) {
    this.weighingTicket = weighingTicket;
  }
}
