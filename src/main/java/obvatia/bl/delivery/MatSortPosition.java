/*
 * Describes a sort position by its code, its plant department and an active flag. The flag starts
 * false, so a position built here reads as inactive until setActive(true) is called. The accessors
 * only get and set fields.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;

/**
 * A sort position for mat carry units in the plant (MATSORTPOSITION).
 */
public class MatSortPosition extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private PlantDepartment plantDepartment;
  private boolean active;

  public MatSortPosition() {
  }

  /**
   * An instance that carries only its id, through the inherited setID.
   */
  public MatSortPosition(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public PlantDepartment getPlantDepartment() {
    return plantDepartment;
  }

  public boolean isActive() {
    return active;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setPlantDepartment(PlantDepartment plantDepartment) {
    this.plantDepartment = plantDepartment;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
