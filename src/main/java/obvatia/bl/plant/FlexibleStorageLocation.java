/*
 * Describes one flexible storage location in a plant department: a location text, a section text,
 * a unique ID string, an active flag and the FlexibleStorage entry attached to it. It is marked as
 * a child object (IPOChild). It is also the base class of FlexibleStorageCleanroomBatch, which
 * adds a cleanroom batch customer.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * FlexibleStorageLocation of the delivery, scanning and plant part, written from its callers.
 */
public class FlexibleStorageLocation extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  private String location;
  private PlantDepartment plantDepartment;
  private String section;
  /**
   * This string is kept apart from the numeric persistent ID set through setID. Nothing here
   * checks that it is unique.
   */
  private String uniqueID;
  private boolean active;
  /**
   * This is null until setFlexibleStorage is called.
   */
  private FlexibleStorage flexibleStorage;

  public FlexibleStorageLocation() {
  }

  public FlexibleStorageLocation(long id) {
    setID(id);
  }

  public String getLocation() {
    return location;
  }

  public PlantDepartment getPlantDepartment() {
    return plantDepartment;
  }

  public String getSection() {
    return section;
  }

  public String getUniqueID() {
    return uniqueID;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setFlexibleStorage(FlexibleStorage flexibleStorage) {
    this.flexibleStorage = flexibleStorage;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setSection(String section) {
    this.section = section;
  }

  public void setUniqueID(String uniqueID) {
    this.uniqueID = uniqueID;
  }

  public void setPlantDepartment(PlantDepartment plantDepartment) {
    this.plantDepartment = plantDepartment;
  }

  public FlexibleStorage getFlexibleStorage() {
    return flexibleStorage;
  }
}
