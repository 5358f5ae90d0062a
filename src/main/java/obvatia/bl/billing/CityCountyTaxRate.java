/*
 * Persistent object with no fields of its own: it only passes an optional ID to PersistentObject
 * and has an empty fillDefaultValues.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * CityCountyTaxRate.
 */
public class CityCountyTaxRate extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public CityCountyTaxRate() {
    super();
  }

  public CityCountyTaxRate(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
