/*
 * Persistence delegate contract for SQCostsPBA that adds no methods of its own.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.SQCostsPBA;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSQCostsPBA extends IPersistenceDelegate<SQCostsPBA> {

}
