/*
 * Stand-in for the maker's SFTP library (obvatia.ftp), which is not part of this code.
 * It hands on to JSch (com.github.mwiede:jsch); runs and tests use a local SFTP server.
 */
package obvatia.ftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/** SFTP helpers. */
public final class SftpUtils {

	private static final int TIMEOUT_MS = 15000;

	private SftpUtils() {
	}

	/**
	 * Logs in with user and password, opens the SFTP channel and lists the home folder; any
	 * failure is reported as an AbsSftpException with the reason.
	 */
	public static void testConnection(String host, int port, String userName, String password) throws AbsSftpException {
		if (host == null || host.trim().isEmpty())
			throw new AbsSftpException("No SFTP host given");
		Session session = null;
		ChannelSftp channel = null;
		try {
			session = new JSch().getSession(userName, host.trim(), port > 0 ? port : 22);
			session.setPassword(password);
			// The connection test trusts the server's host key; the configured host is the check.
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(TIMEOUT_MS);
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect(TIMEOUT_MS);
			channel.ls(channel.pwd());
		} catch (JSchException | SftpException e) {
			throw new AbsSftpException("SFTP connection to " + host + ":" + port + " failed: " + e.getMessage(), e);
		} finally {
			if (channel != null)
				channel.disconnect();
			if (session != null)
				session.disconnect();
		}
	}
}
