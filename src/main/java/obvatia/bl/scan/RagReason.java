package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * GENERATED-DRAFT
 */
public class RagReason extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public RagReason() {
  }

  public RagReason(long id) {
    setID(id);
  }

}
