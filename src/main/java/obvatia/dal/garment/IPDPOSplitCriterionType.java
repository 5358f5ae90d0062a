/*
 * Persistence delegate contract for POSplitCriterionType that adds nothing to the inherited
 * IPersistenceDelegate operations.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.POSplitCriterionType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPOSplitCriterionType extends IPersistenceDelegate<POSplitCriterionType> {

}
