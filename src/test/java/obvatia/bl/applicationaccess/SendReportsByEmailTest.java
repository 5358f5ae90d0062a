package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.plant.Plant;
import obvatia.ws.PayTaxTestSupport;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The e-mailing of reports over SMTP (GreenMail), with the e-mail setting of the document
 * type. Started from their plant processes, the delivery note (exported by the run when its PDF is
 * missing) and the consignment note exported for e-mailing are mailed with their PDFs
 * (PDFEXPORTPATH, under the customer number) and marked e-mailed; the container usage report of
 * each stop (exported by the run into EXPORTDIRCNTUSAGERPT, under the route control) is mailed and
 * the stop marked sent, its route control once all its stops are; on the client's request
 * (RemoteBridge) a stop's container usage report or on-site scan list is mailed.
 */
class SendReportsByEmailTest {

	@Test
	void deliveryNoteIsExportedAndMailedFromThePlantProcess() throws Exception {
		Path exportDir = Files.createTempDirectory("pdfexport");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, EMAIL, LANGUAGE_ID) values (9711, 9711, 9711, 'DN customer', 'dn@customer.test', 1)");
		// EMAILMAYBESENT 'Y' and EMAILSTATUS 1 make the note due for mailing. The export folder is
		// empty, so the run must export the PDF itself.
		ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, INTERNALBUSINESSUNIT_ID, ORIGIN, EMAILMAYBESENT, EMAILSTATUS)"
				+ " values (9711, 97111, 9711, 1, 1, 'Y', 1)");

		// Document type 9 is the delivery-note e-mail setting. 9711 is only that setting's id.
		MimeMessage mail = mailed(9, 9711, () -> GarmentTestData.runPlantProcess(9711, "EMAILDELIVERYNOTES"), "PDFEXPORTPATH", exportDir.toString());
		assertEquals("dn@customer.test", mail.getAllRecipients()[0].toString());
		// The attachment is named after the note number 97111.
		assertEquals(true, GreenMailUtil.getWholeMessage(mail).contains("DeliveryNote_97111.pdf"));
		// 2 marks the note as e-mailed.
		assertEquals(2, ServerTestSupport.number("select EMAILSTATUS from PACKINGNOTE where PACKINGNOTE_ID = 9711"));
	}

	@Test
	void consignmentNoteExportedForMailingIsMailedFromThePlantProcess() throws Exception {
		// The PDF sits under the customer number, 9712, and is named after note number 97121.
		Path exportDir = pdf("pdfexport", "9712", "ConsignmentNote_97121.pdf");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, EMAIL, LANGUAGE_ID, DEFAULTBUSINESSUNIT_ID)"
				+ " values (9712, 9712, 9712, 'CN customer', 'cn@customer.test', 1, 1)");
		// exported for e-mailing as InwatecProcessing marks it (EMAILSTATUS 1): the first with its PDF, the second without
		ServerTestSupport.exec("insert into CONSIGNMENTNOTE (CONSIGNMENTNOTE_ID, NOTENUMBER, CUSTOMER_ID, STATUS_ID, EMAILSTATUS) values"
				+ " (9712, 97121, 9712, (select STATUS_ID from STATUS where STATUSTYPE = 'CN' and CODE = '20'), 1),"
				+ " (9713, 97122, 9712, (select STATUS_ID from STATUS where STATUSTYPE = 'CN' and CODE = '20'), 1)");

		MimeMessage mail = mailed(9, 9712, () -> GarmentTestData.runPlantProcess(9712, "EMAILCONSIGNMENTNOTES"), "PDFEXPORTPATH", exportDir.toString());
		assertEquals("cn@customer.test", mail.getAllRecipients()[0].toString());
		assertEquals(true, GreenMailUtil.getWholeMessage(mail).contains("ConsignmentNote_97121.pdf"));
		assertEquals(2, ServerTestSupport.number("select EMAILSTATUS from CONSIGNMENTNOTE where CONSIGNMENTNOTE_ID = 9712"));
		// Note 9713 has no PDF and stays at 1, waiting to be mailed.
		assertEquals(1, ServerTestSupport.number("select EMAILSTATUS from CONSIGNMENTNOTE where CONSIGNMENTNOTE_ID = 9713"));
	}

	@Test
	void containerUsageReportOfEachStopIsExportedMailedAndMarked() throws Exception {
		String exportDir = Files.createTempDirectory("cntusage").toString();
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, EMAIL, LANGUAGE_ID) values (9714, 9714, 9714, 'CU customer', 'cu@customer.test', 1)");
		// a settled route control whose reports are not sent (0), with two stops whose reports are not exported
		ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, SETTLEMENTSTATUS, EMAILCNTUSAGERPT) values (9714, 1, DATE '2026-12-01', ?, 0)",
				SettlementAndSoilCountProcessing.SETTLEMENT_STATUS_SETTLED);
		// Two stops. The route control is marked only after both are sent.
		ServerTestSupport.exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (9714, 9714, 9714, 3), (9716, 9714, 9714, 4)");

		// the client mails the first stop's report: the route control's other stop is still to be sent
		MimeMessage first = mailed(20, 9714, () -> {
			// The class given picks the report. The list holds stop ids.
			ServerTestSupport.remote(IApplicationAccessMgr.class).sendReportsByEmail(SendContainerUsageReportsByEmail.class, new Plant(1),
					new ArrayList<>(List.of(9714L)), false);
			return null;
		}, "EXPORTDIRCNTUSAGERPT", exportDir);
		assertEquals(true, GreenMailUtil.getWholeMessage(first).contains("ReportContainerUsage_9714.pdf"));
		// Still 0, because stop 9716 has not been sent.
		assertEquals(0, ServerTestSupport.number("select EMAILCNTUSAGERPT from ROUTECONTROL where ROUTECONTROL_ID = 9714"));

		// mailed asserts exactly one message, so the plant process sends only the stop not yet
		// sent.
		MimeMessage second = mailed(20, 9714, () -> GarmentTestData.runPlantProcess(9714, "EMAILCONTAINERUSAGE"), "EXPORTDIRCNTUSAGERPT", exportDir);
		assertEquals("cu@customer.test", second.getAllRecipients()[0].toString());
		assertEquals(true, GreenMailUtil.getWholeMessage(second).contains("ReportContainerUsage_9716.pdf"));
		// 1 once every stop of the route control is sent.
		assertEquals(1, ServerTestSupport.number("select EMAILCNTUSAGERPT from ROUTECONTROL where ROUTECONTROL_ID = 9714"));
	}

	@Test
	void onSiteScanListIsMailedOnTheClientsRequest() throws Exception {
		Path exportDir = pdf("pdfexport", "9715", "ReportOnSiteScan.pdf");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, EMAIL, LANGUAGE_ID) values (9715, 9715, 9715, 'OS customer', 'os@customer.test', 1)");
		// A stop with no route control. The client names it directly.
		ServerTestSupport.exec("insert into STOP (STOP_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (9715, 9715, 4)");

		MimeMessage mail = mailed(13, 9715, () -> {
			ServerTestSupport.remote(IApplicationAccessMgr.class).sendReportsByEmail(SendOnSiteScanListsByEmail.class, new Plant(1),
					new ArrayList<>(List.of(9715L)), false);
			return null;
		}, "PDFEXPORTPATH", exportDir.toString(), "SOILREPORTFORMAT", "0");
		assertEquals("os@customer.test", mail.getAllRecipients()[0].toString());
		assertEquals(true, GreenMailUtil.getWholeMessage(mail).contains("ReportOnSiteScan.pdf"));
	}

	@Test
	void groupedMailThatCannotBeSentKeepsItsPdf() throws Exception {
		// The PDF is in the folder named after customer number 95301.
		Path exportDir = pdf("pdfexport", "95301", "ReportOnSiteScan.pdf");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, EMAIL, LANGUAGE_ID) values (95301, 95301, 95301, 'Group customer', 'group@customer.test', 1)");
		ServerTestSupport.exec("insert into STOP (STOP_ID, CUSTOMER_LINK_ID, STOPNUMBER) values (95301, 95301, 5)");
		// no mail server listens on the port, so the mail is not sent
		PayTaxTestSupport.settings("MAILPORT", String.valueOf(ServerTestSupport.freePort()), "SMTPSERVERNAME", "127.0.0.1", "MAILUSERNAME", "reports",
				"MAILUSERPASSWORD", "secret", "PDFEXPORTPATH", exportDir.toString(), "SOILREPORTFORMAT", "0");
		// Replaces the document-type-13 setting of plant 1, as mailed() does, so this one is used.
		ServerTestSupport.exec("delete from EMAILSETTING where DOCUMENTTYPE = 13 and PLANT_ID = 1");
		ServerTestSupport.exec("insert into EMAILSETTING (EMAILSETTING_ID, DOCUMENTTYPE, FROMACCOUNT, SUBJECT, BODY, PLANT_ID, DELAY)"
				+ " values (95301, 13, 'reports@plant1.test', 'Report', 'Attached', 1, 0)");

		// The last argument is true here, the grouped sending the test name refers to.
		ServerTestSupport.remote(IApplicationAccessMgr.class).sendReportsByEmail(SendOnSiteScanListsByEmail.class, new Plant(1),
				new ArrayList<>(List.of(95301L)), true);

		// The PDF must still be there after the failed send.
		assertTrue(Files.exists(exportDir.resolve("95301").resolve("ReportOnSiteScan.pdf")), "unsent PDF kept for a resend");
	}

	/** A new export folder with the PDF in its subfolder. */
	private static Path pdf(String prefix, String folder, String fileName) throws Exception {
		// Each call gets its own temp folder, so tests don't see each other's files.
		Path exportDir = Files.createTempDirectory(prefix);
		Files.createDirectories(exportDir.resolve(folder));
		Files.writeString(exportDir.resolve(folder).resolve(fileName), fileName);
		return exportDir;
	}

	/**
	 * The one mail that start sends over GreenMail, with the plant's mail settings (and the other
	 * settings given) and an e-mail setting of the document type.
	 */
	private static MimeMessage mailed(int documentType, long emailSettingID, ServerTestSupport.Work<?> start, String... settings) throws Exception {
		// The mail settings are set before the given settings, so the given ones can override
		// them.
		int port = ServerTestSupport.freePort();
		PayTaxTestSupport.settings("MAILPORT", String.valueOf(port), "SMTPSERVERNAME", "127.0.0.1", "MAILUSERNAME", "reports",
				"MAILUSERPASSWORD", "secret");
		PayTaxTestSupport.settings(settings);
		// Only the setting inserted next remains for this document type in plant 1.
		ServerTestSupport.exec("delete from EMAILSETTING where DOCUMENTTYPE = ? and PLANT_ID = 1", documentType);
		ServerTestSupport.exec("insert into EMAILSETTING (EMAILSETTING_ID, DOCUMENTTYPE, FROMACCOUNT, SUBJECT, BODY, PLANT_ID, DELAY)"
				+ " values (?, ?, 'reports@plant1.test', 'Report', 'Attached', 1, 0)", emailSettingID, documentType);
		// The user matches the from-account and the mail settings above.
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("reports@plant1.test", "reports", "secret");
		smtp.start();
		try {
			start.run();
			// Exactly one mail is required. It is read before the server stops, and the finally
			// block stops it even when start or an assert fails.
			assertEquals(1, smtp.getReceivedMessages().length);
			return smtp.getReceivedMessages()[0];
		} finally {
			smtp.stop();
		}
	}
}
