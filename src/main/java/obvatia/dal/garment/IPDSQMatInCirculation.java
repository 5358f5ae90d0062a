/*
 * Persistence delegate contract for SQMatInCirculation that adds nothing to the inherited
 * operations.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.SQMatInCirculation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSQMatInCirculation extends IPersistenceDelegate<SQMatInCirculation> {

}
