package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.PlantProcessTransaction;
import obvatia.callback.CallbackObject;
import obvatia.ws.PayTaxTestSupport;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The proof-of-delivery mailing sends a pending POD of the plant to the customer's POD contacts
 * over SMTP (here GreenMail) and marks the note as sent (e-mail status 1): scheduled for all pending
 * notes of the plant, or for the notes the user picks in the client (through EmailMgr).
 */
class ProcessEmailPODTest {

	/** A GreenMail SMTP server on a free port that the plant's mail settings point to. */
	private static GreenMail smtp() throws Exception {
		// A new free port on each call is written into MAILPORT, so the plant's settings and this
		// server always agree.
		int port = ServerTestSupport.freePort();
		PayTaxTestSupport.settings("MAILPORT", String.valueOf(port), "SMTPSERVERNAME", "127.0.0.1", "MAILUSERNAME", "poduser",
				"MAILUSERPASSWORD", "secret");
		// Both tests call this helper with the same id 9901, so the row is deleted first to avoid
		// a duplicate key.
		ServerTestSupport.exec("delete from EMAILSETTING where EMAILSETTING_ID = 9901");
		ServerTestSupport.exec("insert into EMAILSETTING (EMAILSETTING_ID, DOCUMENTTYPE, FROMACCOUNT, SUBJECT, BODY, PLANT_ID, DELAY)"
				+ " values (9901, 12, 'pod@plant1.test', 'Proof of delivery', 'Attached', 1, 0)");
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// The user matches the from-account and the MAILUSERNAME/MAILUSERPASSWORD just set.
		smtp.setUser("pod@plant1.test", "poduser", "secret");
		smtp.start();
		return smtp;
	}

	/** A packing note (id) of plant 1 whose POD document waits to be mailed to its customer's POD contact. */
	private static void pendingPod(long id) throws Exception {
		Path pod = Files.createTempFile("pod", ".pdf");
		Files.writeString(pod, "POD " + id);
		// Customer, department, distribution point and packing note are chained by id, which links
		// the note to the customer's POD contact.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME) values (?, ?, ?, 'POD customer')", id, id, id);
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (?, ?)", id, id);
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (?, ?)", id, id);
		// PODCONTACT '2' makes this contact the POD recipient that the tests assert.
		ServerTestSupport.exec("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, EMAIL, PODCONTACT) values (?, ?, 1, ?, '2')",
				id, id, "receiver" + id + "@customer.test");
		ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, PROCESSBUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID) values (?, ?, 1, ?)", id, id, id);
		// EMAILSTATUS '0' is pending. The document is a temp file given as a file URI.
		ServerTestSupport.exec("insert into PACKINGNOTEPOD (PACKINGNOTE_ID, DOCUMENTPATH, EMAILSTATUS) values (?, ?, '0')", id, pod.toUri().toString());
	}

	@Test
	void pendingProofOfDeliveryIsMailedAndMarkedSent() throws Exception {
		pendingPod(9901);
		PlantProcess plantProcess = new PlantProcess(9901);
		plantProcess.setPlant(new Plant(1));
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));
		GreenMail smtp = smtp();
		try {
			ServerTestSupport.inPlantSession(() -> {
				ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> {
					ProcessEmailPOD process = ServerTestSupport.bean(ProcessEmailPOD.class);
					process.setPlantProcess(plantProcess);
					process.runScheduledProcess();
				});
				return null;
			});
			// The messages are read before the server stops. The finally block stops it even when
			// an assert fails.
			assertEquals(1, smtp.getReceivedMessages().length);
			assertEquals("receiver9901@customer.test", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			smtp.stop();
		}
		// Status 1 marks the note as sent.
		assertEquals(1, ServerTestSupport.number("select EMAILSTATUS from PACKINGNOTEPOD where PACKINGNOTE_ID = 9901"));
	}

	@Test
	void notePickedInTheClientIsMailedAndMarkedSent() throws Exception {
		pendingPod(9902);
		GreenMail smtp = smtp();
		try {
			// Called through the remote interface, with no plant session opened by the test.
			ServerTestSupport.remote(IEmailMgr.class).emailProofOfDelivery(new CallbackObject("pod-9902"), new long[] { 9902 }, "EMAILPOD");
			assertEquals(1, smtp.getReceivedMessages().length);
			assertEquals("receiver9902@customer.test", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			smtp.stop();
		}
		assertEquals(1, ServerTestSupport.number("select EMAILSTATUS from PACKINGNOTEPOD where PACKINGNOTE_ID = 9902"));
	}
}
