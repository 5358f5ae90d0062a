/*
 * Holds one return quantity tied to a PackingNoteLine, a BusinessUnit and a billing Stop, together
 * with an int status. All fields are set through setters that store references and values as
 * given.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.plant.BusinessUnit;

/**
 * A straight-even-return line (STRAIGHTEVENRETURN): the quantity that a customer's stop must return for a delivered packing-note line.
 */
public class StraightEvenReturn extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private PackingNoteLine packingNoteLine;
  private BusinessUnit businessUnit;
  /**
   * This Stop comes from obvatia.bl.billing and is a different class from RouteStop in this
   * package.
   */
  private Stop stop;
  /**
   * A double, so fractional quantities are kept as given. Comparisons should use a tolerance,
   * since double arithmetic can leave rounding residue.
   */
  private double quantity;
  /**
   * Plain int, zero until set; no status values are named here.
   */
  private int status;

  public StraightEvenReturn() {
  }

  public StraightEvenReturn(long id) {
    setID(id);
  }

  public PackingNoteLine getPackingNoteLine() {
    return packingNoteLine;
  }

  public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
    this.packingNoteLine = packingNoteLine;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public Stop getStop() {
    return stop;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

  public double getQuantity() {
    return quantity;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
