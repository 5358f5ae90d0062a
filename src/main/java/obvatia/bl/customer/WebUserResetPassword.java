package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: web user reset password record, with the fields its persistence delegate reads and writes.
 */
public class WebUserResetPassword extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String token;

	public WebUserResetPassword() {
		super();
	}

	public WebUserResetPassword(long id) {
		super(id);
	}

	/**
	 * No defaults are filled; the token stays null until it is set.
	 */
	public void fillDefaultValues() {
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
