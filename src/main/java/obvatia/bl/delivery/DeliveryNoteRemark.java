/*
 * Delivery note remark as a persistent object: PersistentObjectDesc supplies the ID and
 * description, and this class adds an active date, an inactive date and a plant. The accessors
 * store and return references unchanged.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.plant.Plant;

/**
 * DeliveryNoteRemark of the delivery, scanning and plant part, written from its callers.
 */
public class DeliveryNoteRemark extends PersistentObjectDesc implements Serializable {

  private static final long serialVersionUID = 1L;

  private Date dateActive;
  private Date dateInactive;
  private Plant plant;

  public DeliveryNoteRemark() {
  }

  /**
   * Sets only the ID; the dates and the plant stay null until their setters run.
   */
  public DeliveryNoteRemark(long id) {
    setID(id);
  }

  public Date getDateActive() {
    return dateActive;
  }

  public Date getDateInactive() {
    return dateInactive;
  }

  public Plant getPlant() {
    return plant;
  }

  public void setDateActive(Date dateActive) {
    this.dateActive = dateActive;
  }

  public void setDateInactive(Date dateInactive) {
    this.dateInactive = dateInactive;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }
}
