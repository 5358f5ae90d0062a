package obvatia.diagnostics.aspectj;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes the method trace of a diagnostics session to aspectj.log in AspectUtils' log folder,
 * while AspectUtils is enabled. reset() closes the file at the end of the session.
 */
public final class OurLogger {

	/**
	 * Opened on the first logged line and shared by all threads; it is only touched under the
	 * class lock.
	 */
	private static PrintWriter writer;

	private OurLogger() {
	}

	public static synchronized void log(String message) {
		if (!AspectUtils.isEnabled()) {
			return;
		}
		try {
			if (writer == null) {
				// Opened in append mode, so an existing aspectj.log is extended, not replaced.
				writer = new PrintWriter(new FileWriter(AspectUtils.getLogFolder() + "aspectj.log", true));
			}
			writer.println(new Date() + " " + Thread.currentThread().getName() + " " + message);
			// Flushed after each line, so the trace is on disk even if reset() is never called.
			writer.flush();
		} catch (IOException e) {
			// tracing is best effort
		}
	}

	/**
	 * After reset, the next log call opens the file again, in whatever folder AspectUtils holds
	 * then.
	 */
	public static synchronized void reset() {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}
}
