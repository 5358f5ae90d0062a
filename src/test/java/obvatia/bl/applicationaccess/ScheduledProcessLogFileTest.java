package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * A process log without a process-log job is written to its file only, whatever the destination
 * setting says; the file is named after log, time mask and suffix.
 */
class ScheduledProcessLogFileTest {

	@Test
	void withoutJobTheLogGoesToItsFile() throws Exception {
		Path folder = Files.createTempDirectory("processlog");
		// No process-log job (-1L), so the file is written even though the destination is the
		// database.
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("Export", "20260101_01h30", "_Ok", 0, -1L,
				ScheduledProcessLogFile.LOG_DESTINATION_DATABASE, folder.toString());
		log.addMessageLinePlusNewLine("line 1");
		// Written as given, with no newline added. The file content below shows the line and this
		// text back to back.
		log.addMessageLineOnlyInASCIIfile("---\r\n");
		log.end();

		// Name is log, time mask and suffix joined by "_", plus ".log".
		assertEquals("Export_20260101_01h30_Ok.log", log.getLogFileName());
		assertEquals("line 1\r\n---\r\n", new String(Files.readAllBytes(log.getFile().toPath())));
	}

	@Test
	void anEmptyLogCanBeDropped() throws Exception {
		Path folder = Files.createTempDirectory("processlog");
		// No time mask, and the file exists as soon as the log is built.
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("Empty", null, -1L, ScheduledProcessLogFile.LOG_DESTINATION_FILE,
				folder.toString());
		File file = log.getFile();
		assertTrue(file.exists());
		// end(true) deletes the empty file.
		log.end(true);
		assertFalse(file.exists());
	}
}
