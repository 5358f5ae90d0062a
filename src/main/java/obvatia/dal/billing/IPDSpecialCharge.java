package obvatia.dal.billing;

import obvatia.bl.billing.SpecialCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Adds only a lookup by code to the generic delegate.
 */
public interface IPDSpecialCharge extends IPersistenceDelegate<SpecialCharge> {

  /** The special charge with the code, or null. */
  public SpecialCharge getSpecialChargeByCode(String code) throws ServerArchipelException;
}
