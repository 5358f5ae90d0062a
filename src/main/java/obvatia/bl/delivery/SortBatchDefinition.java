/*
 * Describes one sort batch for a Plant and a Day with a batch number, a colour string, a
 * description and two boolean flags. Each field goes through plain accessors with no checks, and
 * nothing here makes the batch number unique per plant or day.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.Plant;

/**
 * SortBatchDefinition of the delivery, scanning and plant part, written from its callers.
 */
public class SortBatchDefinition extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * long, zero until set; zero is stored like any other value.
   */
  private long batchNumber;
  /**
   * Free text with no format check; null until set.
   */
  private String color;
  private Day day;
  private String description;
  private Plant plant;
  /**
   * Both flags default to false, so a new definition has neither set until its setter runs.
   */
  private boolean byPasssorting;
  private boolean sharedBufferRail;

  public SortBatchDefinition() {
  }

  public SortBatchDefinition(long id) {
    setID(id);
  }

  public long getBatchNumber() {
    return batchNumber;
  }

  public String getColor() {
    return color;
  }

  public Day getDay() {
    return day;
  }

  public String getDescription() {
    return description;
  }

  public Plant getPlant() {
    return plant;
  }

  public boolean isByPasssorting() {
    return byPasssorting;
  }

  public boolean isSharedBufferRail() {
    return sharedBufferRail;
  }

  public void setBatchNumber(long batchNumber) {
    this.batchNumber = batchNumber;
  }

  public void setByPasssorting(boolean byPasssorting) {
    this.byPasssorting = byPasssorting;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setSharedBufferRail(boolean sharedBufferRail) {
    this.sharedBufferRail = sharedBufferRail;
  }

  public void setDay(Day day) {
    this.day = day;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }
}
