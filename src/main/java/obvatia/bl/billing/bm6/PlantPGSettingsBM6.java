/*
 * Persistent BM6 settings record with no fields of its own; BM6Service creates it when its id is
 * zero or less, else stores it.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.PersistentObject;

/**
 * PlantPGSettingsBM6.
 */
public class PlantPGSettingsBM6 extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public PlantPGSettingsBM6() {
    super();
  }

  public PlantPGSettingsBM6(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
