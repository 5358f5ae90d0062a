package obvatia.dal.webservice;

import obvatia.bl.webservice.AppPerMobileDevice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Adds the lookup of a row by device UID and application code.
 */
public interface IPDAppPerMobileDevice extends IPersistenceDelegate<AppPerMobileDevice> {

	/** The id of the row of this device UID and app code, -1 when there is none. */
	long getIdForDeviceUUIDAndAppCode(String deviceUID, String appCode) throws ServerArchipelException;
}
