package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.exceptions.ServerArchipelException;

import java.nio.file.Files;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;

/**
 * The configuration screen tests an SFTP account; a wrong password is reported as an
 * error (the SFTP server here is a local Apache SSHD).
 */
class ConfigurationMgrSftpTest {

	@Test
	void testsTheSftpAccount() throws Exception {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the system choose; the bound port is read after start().
		sshd.setPort(0);
		// The host key is generated for this run.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Only export/secret logs in, so the "wrong" password fails authentication.
		sshd.setPasswordAuthenticator((user, password, session) -> "export".equals(user) && "secret".equals(password));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(Files.createTempDirectory("sftp")));
		sshd.start();
		try {
			int port = sshd.getPort();
			IConfigurationMgr mgr = ServerTestSupport.remote(IConfigurationMgr.class);
			mgr.testSftpConnection("127.0.0.1", port, "export", "secret");
			assertThrows(ServerArchipelException.class, () -> mgr.testSftpConnection("127.0.0.1", port, "export", "wrong"));
		} finally {
			// Stops the server even when an assertion failed.
			sshd.stop(true);
		}
	}
}
