package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.IPOChild;

/**
 * A repair type as defined for one business unit (child of the business unit): the fields of RepairType.
 */
public class RepairTypesPerBU extends RepairType implements Serializable, IPOChild {

  /**
   * Adds no fields of its own. IPOChild is what marks it as a child of the business unit.
   */
  private static final long serialVersionUID = 1L;

  public RepairTypesPerBU() {
  }

  public RepairTypesPerBU(long id) {
    // Goes through RepairType(long), so the ID is set the same way as for a plain repair type.
    super(id);
  }
}
