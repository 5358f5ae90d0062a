/*
 * Part of the stand-in for the maker's SFTP library (obvatia.ftp), which is not part of this code.
 */
package obvatia.ftp;

/** An SFTP connection or transfer failed; the message says why. */
public class AbsSftpException extends Exception {

	private static final long serialVersionUID = 1L;

	public AbsSftpException(String message) {
		super(message);
	}

	public AbsSftpException(String message, Throwable cause) {
		super(message, cause);
	}
}
