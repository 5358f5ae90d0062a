/*
 * Extends the generic persistence of States with two single-row lookups: one by state code and one
 * by tax authority code.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.States;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of States rows; implemented by PDStates.
 */
public interface IPDStates extends IPersistenceDelegate<States> {

  public States getState(String code) throws ServerArchipelException;
  public States getStateByTaxAuthority(String taxAuthorityCode) throws ServerArchipelException;
}
