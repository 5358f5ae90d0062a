/*
 * Declares a typed persistence delegate for soil bag tags and adds no methods.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilBagTag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSoilBagTag extends IPersistenceDelegate<SoilBagTag> {

}
