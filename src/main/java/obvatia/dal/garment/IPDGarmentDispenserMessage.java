/*
 * Persistence delegate contract for GarmentDispenserMessage, adding one lookup from a String code
 * to a long value.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.GarmentDispenserMessage;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDGarmentDispenserMessage extends IPersistenceDelegate<GarmentDispenserMessage> {

	long getGDMForCode(String uniqueNotificationID) throws ServerArchipelException;

}
