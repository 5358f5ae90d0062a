/*
 * BackOrderProcessing reads a line's back order through getBackOrderWOL, where null means there is
 * none, and passes a signed change rather than a total to updateBOWOLQuantity.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderWOL;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderWOL extends IPersistenceDelegate<BackOrderWOL> {

	BackOrderWOL getBackOrderWOL(long workOrderLineID) throws ServerArchipelException;

	void updateBOWOLQuantity(long boID, int quantity) throws ServerArchipelException;
}
