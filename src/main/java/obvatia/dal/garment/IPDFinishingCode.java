/*
 * Generic persistence of FinishingCode, with nothing added.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.FinishingCode;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDFinishingCode extends IPersistenceDelegate<FinishingCode> {

}
