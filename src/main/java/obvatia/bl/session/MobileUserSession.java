package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.MobileDevice;

/**
 * Session of a mobile app (RA with its registered device; PA, BPA, TLA and web-mobile users by
 * the app's UUID).
 */
public class MobileUserSession extends Session {

	private static final long serialVersionUID = 1L;

	private MobileDevice mobileDevice;
	private String uuid;

	public MobileUserSession(long sessionID, SysUserProfile sysUserProfile) {
		// A mobile session has no workstation, IP address or client port and is never a conversion
		// session, so getWorkstationID gives -1.
		super(sessionID, sysUserProfile, false, null, null, 0);
	}

	/**
	 * Only one of mobileDevice and uuid is set; the other stays null.
	 */
	public MobileUserSession(long sessionID, SysUserProfile sysUserProfile, MobileDevice mobileDevice) {
		this(sessionID, sysUserProfile);
		this.mobileDevice = mobileDevice;
	}

	public MobileUserSession(long sessionID, SysUserProfile sysUserProfile, String uuid) {
		this(sessionID, sysUserProfile);
		this.uuid = uuid;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public String getUuid() {
		return uuid;
	}
}
