package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;

/**
 * Session of a user of the Angular web app, known by the app's UUID.
 */
public class AngularAppSession extends Session {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and set at construction, so the session keeps the same UUID for its whole life.
	 */
	private final String uuid;

	public AngularAppSession(long sessionID, SysUserProfile sysUserProfile, String uuid) {
		super(sessionID, sysUserProfile, false, null, null, 0);
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}
}
