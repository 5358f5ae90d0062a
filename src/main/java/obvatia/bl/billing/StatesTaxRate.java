/*
 * A persistent record with no fields of its own; it adds only the two constructors and an empty
 * fillDefaultValues.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * StatesTaxRate.
 */
public class StatesTaxRate extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public StatesTaxRate() {
    super();
  }

  public StatesTaxRate(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
