/*
 * The test seeds a mobile device, and a process job with one part and two lines of different
 * priority. It calls the remote viewProcessLog with no callback object, the job ID and -1, then
 * reads the returned file as text and checks its header lines, its line order and its priority
 * texts.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.callback.CallbackObject;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/** A process-log job with its plant, mobile device, parts and lines, each with its priority, is exported to a text file for the client. */
class ViewProcessLogTest {

	@Test
	void exportsTheLinesOfAJob() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		ServerTestSupport.exec("insert into MOBILEDEVICE (MOBILEDEVICE_ID, CODE, DESCRIPTION, PLANT_ID) values (94510, 'MD45', 'Van scanner', 1)");
		// The start and end timestamps are both set to the same instant.
		ServerTestSupport.exec("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, MOBILEDEVICE_ID, STARTTIMESTAMP, ENDTIMESTAMP) values (9101, 1, 94510, ?, ?)", now, now);
		ServerTestSupport.exec("insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, PROCESSNAME) values (9101, 9101, 'Import')");
		ServerTestSupport.exec("insert into ABSLOGPROCESSJOBLINE (ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, PRIORITY, MESSAGE, TIMESTAMP) values (9101, 9101, 1, 'first line', ?)", now);
		// The two lines share one timestamp and differ in ID, priority and message.
		ServerTestSupport.exec("insert into ABSLOGPROCESSJOBLINE (ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, PRIORITY, MESSAGE, TIMESTAMP) values (9102, 9101, 3, 'second line', ?)", now);

		File file = ServerTestSupport.remote(IApplicationAccessMgr.class).viewProcessLog((CallbackObject) null, 9101, -1);

		String text = new String(Files.readAllBytes(file.toPath()));
		assertTrue(text.contains("Import"));
		// The header lines end in \r\n, and the text is passed as the failure message so a
		// mismatch shows the whole file.
		assertTrue(text.contains("Process job ID: 9101\r\n") && text.contains("Plant: P1: Plant 1\r\n"), text);
		assertTrue(text.contains("Mobile device: MD45: Van scanner\r\n"), text);
		// Only the relative position of the two messages is asserted, not their exact lines.
		assertTrue(text.indexOf("first line") < text.indexOf("second line"));
		// each line with the text of its priority (1 message, 3 error)
		assertTrue(text.contains("Message") && text.contains("Error") && !text.contains("Cb priority"), text);
	}
}
