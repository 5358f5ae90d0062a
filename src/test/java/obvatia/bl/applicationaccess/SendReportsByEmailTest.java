package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.spring.DependencyInjector;
import obvatia.ws.PayTaxTestSupport;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * AA10: the e-mailing of reports, on its client path (getDataToProcessFromClient; the tree holds
 * no subclass, so the test gives the smallest one): the consignment note's PDF, found in
 * PDFEXPORTPATH under the customer number, is mailed over SMTP (GreenMail) with the e-mail
 * setting of document type 9 and the note is marked sent; a note without a PDF is not.
 */
class SendReportsByEmailTest {

	@Test
	void consignmentNotePdfIsMailedAndMarkedSent() throws Exception {
		int port = ServerTestSupport.freePort();
		Path exportDir = Files.createTempDirectory("pdfexport");
		Files.createDirectories(exportDir.resolve("9501"));
		Files.writeString(exportDir.resolve("9501").resolve("ConsignmentNote_95011.pdf"), "CN 95011");
		ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'MAILPORT' and PLANT_ID = 1");
		ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('MAILPORT', 1, ?, 'I', 'Y')", String.valueOf(port));
		PayTaxTestSupport.settings("SMTPSERVERNAME", "127.0.0.1", "MAILUSERNAME", "cnuser", "MAILUSERPASSWORD", "secret",
				"PDFEXPORTPATH", exportDir.toString());
		ServerTestSupport.exec("delete from EMAILSETTING where DOCUMENTTYPE = 9 and PLANT_ID = 1");
		ServerTestSupport.exec("insert into EMAILSETTING (EMAILSETTING_ID, DOCUMENTTYPE, FROMACCOUNT, SUBJECT, BODY, PLANT_ID, DELAY)"
				+ " values (9501, 9, 'notes@plant1.test', 'Consignment note', 'Attached', 1, 0)");

		List<Long> sent = new ArrayList<>();
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("notes@plant1.test", "cnuser", "secret");
		smtp.start();
		try {
			ServerTestSupport.inTransaction(() -> {
				SendReportsByEmail sender = new SendReportsByEmail() {
					@Override
					protected ReportType getReportType() {
						return ReportType.CONSIGNMENTNOTE;
					}

					@Override
					protected ArrayList<POEmailEntity> getDataToProcess(long plantID) {
						throw new AssertionError("the client path reads no plant data");
					}

					@Override
					protected ArrayList<POEmailEntity> getDataToProcessFromClient(ArrayList ids) {
						ArrayList<POEmailEntity> list = new ArrayList<>();
						for (Object id : ids) {
							long n = (Long) id;
							list.add(new POEmailEntity(n, n, 9501, "Mail customer", 1, "Buyer", "buyer@customer.test", true, 0));
						}
						return list;
					}

					@Override
					protected void updateEmailStatusToSent(long entityID) {
						sent.add(entityID);
					}
				};
				DependencyInjector.injectDependencies(sender);
				sender.sendReportsByEmail(new Plant(1), null, new ArrayList<>(List.of(95011L, 95012L)));
				return null;
			});
			assertEquals(1, smtp.getReceivedMessages().length);
			assertEquals("buyer@customer.test", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
			assertEquals(true, GreenMailUtil.getWholeMessage(smtp.getReceivedMessages()[0]).contains("ConsignmentNote_95011.pdf"));
		} finally {
			smtp.stop();
		}
		assertEquals(List.of(95011L), sent);
	}
}
