package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * RagReason of the delivery, scanning and plant part, written from its callers.
 */
public class RagReason extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public RagReason() {
  }

  /**
   * Only the ID is set. The class holds no fields beyond those of PersistentObject.
   */
  public RagReason(long id) {
    setID(id);
  }

}
