package obvatia.bl.applicationaccess;

import obvatia.bl.IGenericManager;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * The e-mail manager as the desktop client calls it through the remote bridge.
 */
public interface IEmailMgr extends IGenericManager {

	/**
	 * Sends a test mail to toEmail through the given SMTP server and account, from the sender of
	 * the plant's e-mail setting for document type 1.
	 */
	void sendTestMail(long plantID, String smtpServerName, int mailPort, String mailUserName, String mailUserPass,
			String toEmail, boolean emailViaSecureSMTPs) throws ServerArchipelException;

	/**
	 * Mails the proof-of-delivery of the packing notes to the customers' POD contacts and marks
	 * them sent; the progress goes to the client's callback object.
	 */
	void emailProofOfDelivery(CallbackObject callbackObj, long[] packingNoteIds, String dialogCode) throws ServerArchipelException;
}
