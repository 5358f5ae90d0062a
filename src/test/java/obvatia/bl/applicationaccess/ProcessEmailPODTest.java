package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.PlantProcessTransaction;
import obvatia.ws.PayTaxTestSupport;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * AA9: the scheduled proof-of-delivery mailing sends each pending POD of the plant to the
 * customer's POD contacts over SMTP (here GreenMail) and marks the note as sent (e-mail status 1).
 */
class ProcessEmailPODTest {

	@Test
	void pendingProofOfDeliveryIsMailedAndMarkedSent() throws Exception {
		int port = ServerTestSupport.freePort();
		Path pod = Files.createTempFile("pod", ".pdf");
		Files.writeString(pod, "POD 9901");
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('MAILPORT', 1, ?, 'I', 'Y')", String.valueOf(port));
		PayTaxTestSupport.settings("SMTPSERVERNAME", "127.0.0.1", "MAILUSERNAME", "poduser", "MAILUSERPASSWORD", "secret");
		ServerTestSupport.exec("insert into EMAILSETTING (EMAILSETTING_ID, DOCUMENTTYPE, FROMACCOUNT, SUBJECT, BODY, PLANT_ID, DELAY)"
				+ " values (9901, 12, 'pod@plant1.test', 'Proof of delivery', 'Attached', 1, 0)");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME) values (9901, 9901, 9901, 'POD customer')");
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (9901, 9901)");
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (9901, 9901)");
		ServerTestSupport.exec("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, EMAIL, PODCONTACT) values (9901, 9901, 1, 'receiver@customer.test', '2')");
		ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, PROCESSBUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID) values (9901, 9901, 1, 9901)");
		ServerTestSupport.exec("insert into PACKINGNOTEPOD (PACKINGNOTE_ID, DOCUMENTPATH, EMAILSTATUS) values (9901, ?, '0')", pod.toUri().toString());

		PlantProcess plantProcess = new PlantProcess(9901);
		plantProcess.setPlant(new Plant(1));
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("pod@plant1.test", "poduser", "secret");
		smtp.start();
		try {
			ServerTestSupport.inPlantSession(() -> {
				ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> {
					ProcessEmailPOD process = ServerTestSupport.bean(ProcessEmailPOD.class);
					process.setPlantProcess(plantProcess);
					process.runScheduledProcess();
				});
				return null;
			});
			assertEquals(1, smtp.getReceivedMessages().length);
			assertEquals("receiver@customer.test", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			smtp.stop();
		}
		assertEquals(1, ServerTestSupport.number("select EMAILSTATUS from PACKINGNOTEPOD where PACKINGNOTE_ID = 9901"));
	}
}
