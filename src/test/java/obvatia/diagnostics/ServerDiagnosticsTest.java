package obvatia.diagnostics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.util.ABSFolders;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/**
 * A diagnostics session takes a thread dump at start and end and, when its time is up,
 * zips them in the log folder and deletes the dumps.
 */
class ServerDiagnosticsTest {

	@Test
	void sessionEndsByItsTimerAndZipsTheDumps() throws Exception {
		String logFolder = ABSFolders.getInstance().getLogFolder();
		new File(logFolder).mkdirs();
		// A new ID per run keeps the files of an earlier run from meeting the wait.
		String id = "t" + System.nanoTime();
		ApplicationServerDiagnosticsConfiguration cfg = new ApplicationServerDiagnosticsConfiguration();
		cfg.setServerThreadStart(true);

		ServerDiagnostics.getInstance().start(id, "ABSADM", 300, cfg);
		File zip = new File(logFolder + Diagnostics.getApplicationServerDiagnosticsFileZipName(id));
		File beginDump = new File(logFolder + "threaddump-" + id + "-begin.tdump");
		// zipped once the dumps are deleted (the zip exists while it is still being written)
		for (int i = 0; i < 100 && !(zip.exists() && !beginDump.exists()); i++) {
			// At most 100 waits of 100 ms, 10 s in all; the assertions below then decide.
			Thread.sleep(100);
		}

		assertTrue(zip.exists());
		try (ZipFile z = new ZipFile(zip)) {
			assertTrue(z.getEntry("threaddump-" + id + "-begin.tdump") != null);
			assertTrue(z.getEntry("threaddump-" + id + "-end.tdump") != null);
		}
		assertFalse(beginDump.exists());
		// The zip is removed so repeated runs leave nothing in the log folder.
		zip.delete();
	}
}
