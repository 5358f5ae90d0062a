/*
 * Declares a typed persistence delegate for soil counts and adds no methods.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilCount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSoilCount extends IPersistenceDelegate<SoilCount> {

}
