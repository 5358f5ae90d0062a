package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

/**
 * Division of the delivery, scanning and plant part, written from its callers.
 */
public class Division extends PersistentObjectDesc implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Only the code is declared here; all other state is inherited from PersistentObjectDesc.
   */
  private String code;

  public Division() {
  }

  public Division(long id) {
    setID(id);
  }

  public void setCode(String code) {
    this.code = code;
  }


  public String getCode() {
    return code;
  }
}
