/*
 * Persistent district with a code and a description. It extends PersistentObject and declares its
 * own description field, where DeliveryNoteRemark and DeliveryTerm take theirs from
 * PersistentObjectDesc.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * District of the delivery, scanning and plant part, written from its callers.
 */
public class District extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private String description;

  public District() {
  }

  /**
   * Sets only the ID; the code and description stay null until set.
   */
  public District(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
