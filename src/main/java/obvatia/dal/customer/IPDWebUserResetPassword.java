package obvatia.dal.customer;

import obvatia.bl.customer.WebUserResetPassword;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for web user reset password records.
 */
public interface IPDWebUserResetPassword extends IPersistenceDelegate<WebUserResetPassword> {

	/**
	 * Keyed by web user id rather than record id, so it covers every reset record of that user.
	 */
	void removeSilently(long webUserID) throws ServerArchipelException;
}
