package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebEventType;
import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for web-portal events (WEBPORTALEVENT).
 */
public interface IPDWebPortalEvent extends IPersistenceDelegate<WebPortalEvent> {

	/** Records an event of the SI tag mobile app for a web user; returns its id. */
	long createWebPortalEventForSITagMobileApp(long webUserID, WebEventType eventType, String details) throws ServerArchipelException;
}
