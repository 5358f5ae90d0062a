package obvatia.bl.ldap;

import obvatia.bl.PersistentObject;

/**
 * The LDAP / domain sign-in settings that the client reads for its domain login
 * (AppServer.getLDAPSettings). The server itself reads none of their columns.
 */
public class LDAPSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public LDAPSettings() {
	}

	/**
	 * Only the id is given; the other columns are not read by the server.
	 */
	public LDAPSettings(long id) {
		super(id);
	}
}
