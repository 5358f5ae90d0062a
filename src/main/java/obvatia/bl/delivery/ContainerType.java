/*
 * Holds a container type as a persistent, serializable record extending PersistentObjectDesc, with
 * a code, a default tare weight, and active and disinfect-before-delivery flags; the accessors
 * only store and return them.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObjectDesc;

/**
 * ContainerType of the delivery, scanning and plant part, written from its callers.
 */
public class ContainerType extends PersistentObjectDesc implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  /**
   * Nothing here copies this weight into a Container; the container's tareWeight is set
   * separately.
   */
  private double defaultTareWeight;
  /**
   * Both flags are false on a new instance until their setters run.
   */
  private boolean active;
  private boolean disinfectBeforeDelivery;

  public ContainerType() {
  }

  public ContainerType(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public double getDefaultTareWeight() {
    return defaultTareWeight;
  }

  public boolean isActive() {
    return active;
  }

  public boolean isDisinfectBeforeDelivery() {
    return disinfectBeforeDelivery;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDefaultTareWeight(double defaultTareWeight) {
    this.defaultTareWeight = defaultTareWeight;
  }

  public void setDisinfectBeforeDelivery(boolean disinfectBeforeDelivery) {
    this.disinfectBeforeDelivery = disinfectBeforeDelivery;
  }
}
