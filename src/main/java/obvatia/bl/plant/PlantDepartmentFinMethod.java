/*
 * Links one PlantDepartment to one FinishingMethod as a persistent pair. Both references start
 * null and are set independently, and nothing here checks that both are filled or that a pair is
 * unique.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;

/**
 * A finishing method that a plant department handles (PLANTDEPARTMENTFINMETHOD).
 */
public class PlantDepartmentFinMethod extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private PlantDepartment plantDepartment;
  private FinishingMethod finishingMethod;

  public PlantDepartmentFinMethod() {
  }

  /**
   * Sets just the id via setID; both ends of the link stay null.
   */
  public PlantDepartmentFinMethod(long id) {
    setID(id);
  }

  public PlantDepartment getPlantDepartment() {
    return plantDepartment;
  }

  public void setPlantDepartment(PlantDepartment plantDepartment) {
    this.plantDepartment = plantDepartment;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }
}
