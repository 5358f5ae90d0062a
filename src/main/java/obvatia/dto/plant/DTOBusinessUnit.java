package obvatia.dto.plant;

import java.io.Serializable;

/**
 * Small transfer object of a business unit: its id, code, description and display colour, and for a
 * delivery note the processing and internal business units chosen for it.
 */
public class DTOBusinessUnit implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Bean introspection names this property ID, taken from getID, not iD as the field is spelled.
   */
  private long iD;
  private String code;
  private String description;
  /**
   * A long colour ID that reads 0 when not set.
   */
  private long colorID;
  /**
   * Note the spelling: getInternalBusinessUnitId ends in Id, while getProcessingBusinessUnitID
   * ends in ID. Anything that matches properties by name must use each one exactly as written.
   */
  private long internalBusinessUnitId;
  private long processingBusinessUnitID;

  public DTOBusinessUnit() {
  }

  public long getID() {
    return iD;
  }

  public void setID(long iD) {
    this.iD = iD;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public long getColorID() {
    return colorID;
  }

  public void setColorID(long colorID) {
    this.colorID = colorID;
  }

  public long getInternalBusinessUnitId() {
    return internalBusinessUnitId;
  }

  public void setInternalBusinessUnitId(long internalBusinessUnitId) {
    this.internalBusinessUnitId = internalBusinessUnitId;
  }

  public long getProcessingBusinessUnitID() {
    return processingBusinessUnitID;
  }

  public void setProcessingBusinessUnitID(long processingBusinessUnitID) {
    this.processingBusinessUnitID = processingBusinessUnitID;
  }
}
