/*
 * Carries one client session as a serializable value. The session UUID and numeric ID are fixed
 * when it is built. Everything else is set afterwards through setters: the user profile,
 * workstation, business unit, two languages and two flags. Because the whole object is serialized,
 * it can move between client and server as one unit.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;

/**
 * What a client gets back from a login: the UUID to put in its RemoteBridge calls, and the user,
 * workstation, business unit and languages of its session. Sent back (HelperMgr.updateUserSession)
 * to change business unit or language.
 */
public class UserSession implements Serializable {

	/**
	 * Fixed serialization version: if fields are added or removed while this stays 1, older
	 * streams still load, with missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * sessionUUID and sessionID are the only final fields, so a session's identity cannot change
	 * after the constructor runs.
	 */
	private final String sessionUUID;
	private final long sessionID;
	/**
	 * The profile, workstation, business unit and both languages stay null until their setters
	 * run, so readers must allow for null on a half-filled session.
	 */
	private SysUserProfile sysUserProfile;
	private Workstation workstation;
	private BusinessUnit businessUnit;
	/**
	 * The two languages are stored separately, and setting one never changes the other.
	 */
	private Language currentLanguage;
	private Language currentLanguageForMenu;
	/**
	 * Both flags start false and change only through their setters; nothing in this class sets
	 * them itself.
	 */
	private boolean expired;
	private boolean reused;

	public UserSession(String sessionUUID, long sessionID) {
		this.sessionUUID = sessionUUID;
		this.sessionID = sessionID;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public long getSessionID() {
		return sessionID;
	}

	public SysUserProfile getSysUserProfile() {
		return sysUserProfile;
	}

	public void setSysUserProfile(SysUserProfile sysUserProfile) {
		this.sysUserProfile = sysUserProfile;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(Language currentLanguage) {
		this.currentLanguage = currentLanguage;
	}

	public Language getCurrentLanguageForMenu() {
		return currentLanguageForMenu;
	}

	public void setCurrentLanguageForMenu(Language currentLanguageForMenu) {
		this.currentLanguageForMenu = currentLanguageForMenu;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public boolean isReused() {
		return reused;
	}

	public void setReused(boolean reused) {
		this.reused = reused;
	}
}
