/*
 * Ties a plant to a district through the district's numeric ID, with its own code and description
 * and an assigned employee. The plant and the employee are object references, while the district
 * is only an ID that nothing here loads.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * DistrictPlant of the delivery, scanning and plant part, written from its callers.
 */
public class DistrictPlant extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * This is null until setEmployee is called. No check ties this employee to the same plant.
   */
  private Employee employee;
  private Plant plant;
  private String code;
  private String description;
  private long districtID;

  public DistrictPlant() {
  }

  public DistrictPlant(long id) {
    setID(id);
  }

  public Employee getEmployee() {
    return employee;
  }

  public Plant getPlant() {
    return plant;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEmployee(Employee employee) {
    this.employee = employee;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  /** The district (DISTRICT) that the plant serves. */
  public long getDistrictID() {
    return districtID;
  }

  public void setDistrictID(long districtID) {
    this.districtID = districtID;
  }
}
