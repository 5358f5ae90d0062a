package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Time;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * The latest time at which web orders of a plant are accepted for a delivery day (ORDERDEADLINE): the deadline lies daysBefore days before the delivery date at deadlineTime.
 */
public class OrderDeadLine extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Plant plant;
  /**
   * A plain int; this class fixes no day numbering.
   */
  private int dayOfWeek;
  /**
   * Per the class comment: daysBefore 2 with deadlineTime 16:00 for a Wednesday delivery puts the
   * deadline on Monday at 16:00.
   */
  private int daysBefore;
  private Time deadlineTime;

  public OrderDeadLine() {
  }

  public OrderDeadLine(long id) {
    setID(id);
  }

  public Plant getPlant() {
    return plant;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }

  public int getDayOfWeek() {
    return dayOfWeek;
  }

  public void setDayOfWeek(int dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }

  public int getDaysBefore() {
    return daysBefore;
  }

  public void setDaysBefore(int daysBefore) {
    this.daysBefore = daysBefore;
  }

  public Time getDeadlineTime() {
    return deadlineTime;
  }

  public void setDeadlineTime(Time deadlineTime) {
    this.deadlineTime = deadlineTime;
  }
}
