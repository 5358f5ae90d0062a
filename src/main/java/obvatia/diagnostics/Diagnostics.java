package obvatia.diagnostics;

import obvatia.exceptions.ExceptionHandlerServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.Date;

import com.sun.management.HotSpotDiagnosticMXBean;

/**
 * Thread and heap dumps of the running server, written to files.
 */
public final class Diagnostics {

	private Diagnostics() {
	}

	/**
	 * Writes the stack of every thread (with its locks) to fileName.
	 */
	public static void createThreadDump(String fileName) {
		try (PrintWriter out = new PrintWriter(new FileWriter(fileName))) {
			out.println("Thread dump " + new Date());
			for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
				out.print(info.toString());
				StackTraceElement[] stack = info.getStackTrace();
				// ThreadInfo.toString shows at most 8 frames: write the rest too
				for (int i = 8; i < stack.length; i++) {
					out.println("\tat " + stack[i]);
				}
				out.println();
			}
		} catch (IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Thread dump " + fileName);
		}
	}

	/**
	 * Writes a heap dump (hprof) to fileName, replacing an older file; with live only reachable
	 * objects.
	 */
	public static void createHeapDump(String fileName, boolean live) {
		try {
			File file = new File(fileName);
			// Deleted first because dumpHeap fails with an IOException when the target file
			// already exists.
			if (file.exists()) {
				file.delete();
			}
			HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
			bean.dumpHeap(fileName, live);
		} catch (IOException | RuntimeException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Heap dump " + fileName);
		}
	}

	/**
	 * The name of the zip file of diagnostics session id (in the log folder).
	 */
	public static String getApplicationServerDiagnosticsFileZipName(String id) {
		// For example, id "42" gives diagnostics-42.zip; the folder is not part of the returned
		// name.
		return "diagnostics-" + id + ".zip";
	}
}
