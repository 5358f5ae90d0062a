package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.exceptions.ServerArchipelException;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;


import org.junit.jupiter.api.Test;

/**
 * A test mail goes out through the SMTP server given on the settings screen, from the
 * sender of the plant's e-mail setting for document type 1 (here a local GreenMail server), as the
 * desktop client asks for it through RemoteBridge.
 */
class EmailMgrTest {

	@Test
	void sendsATestMailFromThePlantsSender() throws Exception {
		// Merge rather than insert, so a rerun on the same database finds the row already present
		// and does not fail on its key.
		ServerTestSupport.exec("merge into EMAILSETTING (EMAILSETTING_ID, DOCUMENTTYPE, FROMACCOUNT, PLANT_ID, DELAY) key (EMAILSETTING_ID)"
				+ " values (9301, 1, 'server@plant1.test', 1, 0)");
		// Probed free, then bound by GreenMail when it starts.
		int port = ServerTestSupport.freePort();
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			// Plant 1 matches the PLANT_ID of the merged setting, whose FROMACCOUNT becomes the
			// sender.
			ServerTestSupport.remote(IEmailMgr.class).sendTestMail(1, "127.0.0.1", port, null, null, "someone@customer.test", false);
			MimeMessage[] received = smtp.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("server@plant1.test", received[0].getFrom()[0].toString());
			assertEquals("someone@customer.test", received[0].getAllRecipients()[0].toString());
		} finally {
			smtp.stop();
		}
	}

	@Test
	void refusesAPlantWithoutEmailSetting() throws Exception {
		IEmailMgr mgr = ServerTestSupport.remote(IEmailMgr.class);
		// Plant 424242 has no EMAILSETTING row.
		assertThrows(ServerArchipelException.class, () -> mgr.sendTestMail(424242, "127.0.0.1", 25, null, null, "someone@customer.test", false));
	}
}
