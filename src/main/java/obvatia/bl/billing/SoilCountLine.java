/*
 * Child record for one soil count line; beyond the inherited id it adds no fields, and
 * fillDefaultValues does nothing.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * SoilCountLine.
 */
public class SoilCountLine extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;


  public SoilCountLine() {
    super();
  }

  public SoilCountLine(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
