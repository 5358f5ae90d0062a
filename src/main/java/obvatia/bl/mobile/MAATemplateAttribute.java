package obvatia.bl.mobile;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * One function of the Route Assistant app that an access template can allow or forbid (MAATEMPLATEATTRIBUTE); an attribute that belongs to a module is offered only in plants with that module.
 */
public class MAATemplateAttribute extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private String description;
  /**
   * The module the attribute belongs to. Attributes are offered only in plants whose module list
   * contains this name.
   */
  private String moduleName;
  private int sequenceNumber;
  private String defaultValue;

  public MAATemplateAttribute() {
  }

  public MAATemplateAttribute(long id) {
    // Only the id is set; the other fields stay null or zero until they are loaded or set.
    setID(id);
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

  public String getModuleName() {
    return moduleName;
  }

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public int getSequenceNumber() {
    return sequenceNumber;
  }

  public void setSequenceNumber(int sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }
}
