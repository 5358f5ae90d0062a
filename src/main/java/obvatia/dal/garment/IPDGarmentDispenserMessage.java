package obvatia.dal.garment;

import obvatia.bl.garment.GarmentDispenserMessage;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDGarmentDispenserMessage extends IPersistenceDelegate<GarmentDispenserMessage> {

	// e.g. garmentDispenserMessageID = pdGarmentDispenserMessage.getGDMForCode(uniqueNotificationID);
	long getGDMForCode(String arg0) throws ServerArchipelException;

}
