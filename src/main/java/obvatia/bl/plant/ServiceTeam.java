/*
 * Holds a service team as a mutable bean: code, description, sort address and the owning Plant,
 * each passed straight through its getter and setter without checks.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * ServiceTeam of the delivery, scanning and plant part, written from its callers.
 */
public class ServiceTeam extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  private String code;
  private String description;
  private Plant plant;
  /**
   * Kept as a free-form string; nothing in this class checks its format.
   */
  private String sortAddress;

  public ServiceTeam() {
  }

  /**
   * Only the id is set, via the inherited setID.
   */
  public ServiceTeam(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public Plant getPlant() {
    return plant;
  }

  public String getSortAddress() {
    return sortAddress;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setSortAddress(String sortAddress) {
    this.sortAddress = sortAddress;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }
}
