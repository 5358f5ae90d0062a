/*
 * Declares a basic persistence delegate that returns the legal entity code of a business unit as
 * text.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLegalEntity extends IPersistenceDelegateBasic {

  public String getLegalEntityCodeForBusinessUnit(long businessUnitID) throws ServerArchipelException;
}
