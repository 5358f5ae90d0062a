/*
 * Persistence delegate contract for PickListPickingSequence that declares no methods beyond those
 * of IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListPickingSequence;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPickListPickingSequence extends IPersistenceDelegate<PickListPickingSequence> {

}
