/*
 * Record with only the id from PersistentObject. It declares no fields, and its fillDefaultValues
 * does nothing.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * SoilReasonability.
 */
public class SoilReasonability extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public SoilReasonability() {
    super();
  }

  public SoilReasonability(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
