/*
 * Points the plant's mail port at a free local port and stores SMTP credentials, a mail setting, a
 * concentrator and one reader configuration. It then starts GreenMail on that port with the same
 * credentials and sends four status reports through UHFConcentratorMgr, checking the received
 * messages and the stored status.
 */
package obvatia.bl.uhf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.ws.PayTaxTestSupport;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;


import org.junit.jupiter.api.Test;

/**
 * When a concentrator reports a reader's status (the first report makes its status record), a
 * change from connected to failure and back each mails the plant's e-mail setting of document type 22 (SMTP here GreenMail); a report that
 * changes nothing sends no mail.
 */
class UhfReaderStatusMailTest {

	@Test
	void statusChangeToAndFromFailureIsMailed() throws Exception {
		// The port is picked before anything starts so it can be stored as MAILPORT; GreenMail
		// binds to the same number.
		int port = ServerTestSupport.freePort();
		ServerTestSupport.start();
		// Clears any leftover MAILPORT row of plant 1 before inserting; the finally block clears
		// it again.
		ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'MAILPORT' and PLANT_ID = 1");
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('MAILPORT', 1, ?, 'I', 'Y')", String.valueOf(port));
		PayTaxTestSupport.settings("SMTPSERVERNAME", "127.0.0.1", "MAILUSERNAME", "uhfuser", "MAILUSERPASSWORD", "secret");
		ServerTestSupport.exec("insert into EMAILSETTING (EMAILSETTING_ID, DOCUMENTTYPE, FROMACCOUNT, TOACCOUNT, BODY, PLANT_ID, DELAY)"
				+ " values (9311, 22, 'uhf@plant1.test', 'maintenance@plant1.test', 'Please check.', 1, 0)");
		ServerTestSupport.exec("insert into UHFCONCENTRATOR (UHFCONCENTRATOR_ID, CODE, PLANT_ID, CONSOLEADDRESS) values (9311, 'GATE-31', 1, 'http://gate31:8091')");
		ServerTestSupport.exec("insert into UHFREADERCONFIGURATION (UHFREADERCONFIGURATION_ID, DESCRIPTION, PLANT_ID, UHFCONCENTRATOR_ID) values (9311, 'Soil gate', 1, 9311)");

		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// Account, user name and password match the FROMACCOUNT, MAILUSERNAME and MAILUSERPASSWORD
		// stored above.
		smtp.setUser("uhf@plant1.test", "uhfuser", "secret");
		smtp.start();
		try {
			UHFConcentratorMgr mgr = ServerTestSupport.bean(UHFConcentratorMgr.class);
			// Trace: 1 makes the status record, -1 changes it (failure mail), the repeated -1
			// changes nothing, and 1 changes it back (recovery mail), hence exactly two messages.
			for (int status : new int[] { 1, -1, -1, 1 }) {
				ServerTestSupport.inPlantSession(() -> { mgr.updateStatusForUnattendedUhfReaderConfiguration(9311, status); return null; });
			}
			assertEquals(2, smtp.getReceivedMessages().length);
			String failed = smtp.getReceivedMessages()[0].getSubject();
			assertTrue(failed.contains("Soil gate") && failed.contains("failed"), failed);
			assertTrue(smtp.getReceivedMessages()[1].getSubject().contains("works again"));
			// The recovery mail's body carries the concentrator's CONSOLEADDRESS.
			assertTrue(GreenMailUtil.getBody(smtp.getReceivedMessages()[1]).contains("http://gate31:8091"));
		} finally {
			smtp.stop();
			ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'MAILPORT' and PLANT_ID = 1");
		}
		// Checked after cleanup: the record keeps the last reported status, 1.
		assertEquals(1, ServerTestSupport.number("select STATUS from UHFREADERSTATUS where UHFREADERCONFIGURATION_ID = 9311"));
	}
}
