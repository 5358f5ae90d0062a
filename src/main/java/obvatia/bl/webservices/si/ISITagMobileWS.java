package obvatia.bl.webservices.si;

import obvatia.dto.si.SIClientItemDTO;
import obvatia.dto.si.SIWebUserDTO;

/**
 * Remote interface of the SI tag app: web-user login and client item info by ID code.
 */
public interface ISITagMobileWS {

	/**
	 * Logs a web user in from one device; the app version and device UID are sent along with the
	 * login name and password.
	 */
	SIWebUserDTO loginWebUserSI(String appVersion, String webUserLoginName, String webUserPassword, String deviceUID) throws Exception;

	/**
	 * Looks up the client item carrying the given ID code, for the given web user, version number
	 * and device.
	 */
	SIClientItemDTO retrieveClientItem(long webUserID, String idCode, String versionNumber,String deviceUID) throws Exception;
}
