package obvatia.bl.webservice;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

/**
 * A mobile app installed on a device (row of APPPERMOBILEDEVICE): device UID, app code and
 * version, OS version, the web user last logged in and the date the device was last seen.
 */
public class AppPerMobileDevice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String deviceUID;
	private String applicationCode;
	private String applicationVersion;
	private String osVersion;
	/**
	 * The web user last logged in on the device; null until set.
	 */
	private WEBUser webUser;
	/**
	 * java.sql.Date, so the value is meant as a calendar day mapped to SQL DATE, not a time of
	 * day.
	 */
	private Date lastDateSeen;

	public AppPerMobileDevice() {
	}

	/**
	 * Sets only the ID; every other field stays null until set.
	 */
	public AppPerMobileDevice(long id) {
		setID(id);
	}

	public String getDeviceUID() {
		return deviceUID;
	}

	public void setDeviceUID(String deviceUID) {
		this.deviceUID = deviceUID;
	}

	public String getApplicationCode() {
		return applicationCode;
	}

	public void setApplicationCode(String applicationCode) {
		this.applicationCode = applicationCode;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public Date getLastDateSeen() {
		return lastDateSeen;
	}

	public void setLastDateSeen(Date lastDateSeen) {
		this.lastDateSeen = lastDateSeen;
	}
}
