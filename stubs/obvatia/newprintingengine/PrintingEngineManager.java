/*
 * Stand-in for the maker's printing engine / report server client (obvatia.newprintingengine),
 * which is not part of this code. It is a plain renderer: no report server is contacted and no
 * .rpt is rendered; each export or print writes what it is given (report name, printer, copies,
 * parameters) to the file the caller names, so runs and tests can see what would be printed.
 */
package obvatia.newprintingengine;

import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSFolders;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public final class PrintingEngineManager {

	private static final PrintingEngineManager INSTANCE = new PrintingEngineManager();

	private String reportServerName = "localhost";
	private int reportServerRMIport;
	private int reportServerPort;
	private boolean connected;
	private AppServer appServer;
	private HashMap<Long, ReportServerCluster> allReportServerClusters;
	private Workstation workstation;
	private ReportServerCluster workstationCluster;
	private DbLoggingInfo dbLoggingInfo;
	private String outputFolder;

	/** Who asked for a report, for the report server's request log. */
	public static class DbLoggingInfo {
		private final String systemUser;
		private final String workstationCode;
		private final String businessUnitCode;

		public DbLoggingInfo(String systemUser, String workstationCode, String businessUnitCode) {
			this.systemUser = systemUser;
			this.workstationCode = workstationCode;
			this.businessUnitCode = businessUnitCode;
		}

		public String getSystemUser() { return systemUser; }
		public String getWorkstationCode() { return workstationCode; }
		public String getBusinessUnitCode() { return businessUnitCode; }
	}

	private PrintingEngineManager() {
	}

	public static PrintingEngineManager getInstance() {
		return INSTANCE;
	}

	public synchronized void setReportServerName(String reportServerName) { this.reportServerName = reportServerName; }
	public synchronized void setReportServerRMIport(int port) { this.reportServerRMIport = port; }
	public synchronized void setReportServerPort(int port) { this.reportServerPort = port; }
	public synchronized void setAppServer(AppServer appServer) { this.appServer = appServer; }
	public synchronized HashMap<Long, ReportServerCluster> getAllReportServerClusters() { return allReportServerClusters; }
	public synchronized void setAllReportServerClusters(HashMap<Long, ReportServerCluster> clusters) { this.allReportServerClusters = clusters; }
	public synchronized void setWorkstationCode(Workstation workstation) { this.workstation = workstation; }
	public synchronized void setWorkstationCluster(ReportServerCluster cluster) { this.workstationCluster = cluster; }
	public synchronized void setDbLoggingInfo(DbLoggingInfo info) { this.dbLoggingInfo = info; }

	/** Folder of prints and of exports without a path (default: java.io.tmpdir/printing-engine). */
	public synchronized void setOutputFolder(String folder) { this.outputFolder = folder; }

	/** Nothing to read: the stand-in has no settings of its own. */
	public void readSystemSettings() {
	}

	/** The stand-in needs no connection; it records that one was asked for. */
	public synchronized void connectReportServer() {
		connected = true;
	}

	public synchronized void disconnectReportServer() {
		connected = false;
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	/**
	 * Exports the report: writes it to pdfExportPath/fileNameForExport (".pdf" added when the
	 * name has no extension) and returns the file's path. A document named by its invoice info
	 * alone (no file name, useInvoiceInfoName false) goes to debtor/report_document.pdf, where
	 * the e-mail jobs read it.
	 */
	public String exportReportOnServer(ReportEngineNew ren, String workstationCode, boolean useInvoiceInfoName) throws obvatia.exceptions.ServerArchipelException {
		String name = ren.getFileNameForExport();
		ReportInvoiceInfo info = ren.getInvoiceInfo();
		if ((name == null || name.isEmpty()) && !useInvoiceInfoName && info != null)
			name = info.getDebtorNumber() + File.separator + stripExtension(ren.getReportName()) + "_" + info.getDocumentNumber();
		else if ((name == null || name.isEmpty() || useInvoiceInfoName) && info != null)
			name = info.toFileName();
		if (name == null || name.isEmpty())
			name = stripExtension(ren.getReportName()) + "_" + System.currentTimeMillis();
		if (name.indexOf('.') < 0)
			name = name + ".pdf";
		File folder = new File(ren.getPdfExportPath() != null && !ren.getPdfExportPath().isEmpty() ? ren.getPdfExportPath() : folder());
		File file = new File(folder, name);
		try {
			write(file, ren.describe());
		} catch (IOException e) {
			throw new obvatia.exceptions.ServerArchipelException("Export of " + ren.getReportName() + " to " + file, e);
		}
		return file.getPath();
	}

	/** As exportReportOnServer, with the page count: [file path, Integer pages]; the stand-in counts one page. */
	public ArrayList<Object> exportReportOnServerAndReturnPageCount(ReportEngineNew ren, String workstationCode, String format,
			String printerName, int exportType) throws obvatia.exceptions.ServerArchipelException {
		ArrayList<Object> result = new ArrayList<>();
		result.add(exportReportOnServer(ren, workstationCode, ren.getFileNameForExport() == null));
		result.add(Integer.valueOf(1));
		return result;
	}

	/** Prints the report: writes it to a print file named after printer and report. */
	public String print(ReportEngineNew ren) throws IOException {
		String printer = ren.getPrinterName() != null ? ren.getPrinterName().replaceAll("[^A-Za-z0-9_.-]", "_") : "default";
		File file = new File(folder(), "print_" + printer + "_" + stripExtension(ren.getReportName()) + "_" + System.nanoTime() + ".txt");
		write(file, ren.describe());
		return file.getPath();
	}

	/** Prints the report on the printer that the workstation's form configuration names. */
	public String doPrintConfigured(ReportEngineNew ren, String printerName, int noOfCopies, String formCode, boolean preview,
			int tray, Workstation ws) throws IOException {
		if (printerName != null)
			ren.setPrinterName(printerName);
		ren.setNoOfCopies(noOfCopies);
		ren.setParameter("FORM", formCode);
		if (ws != null)
			ren.setParameter("WORKSTATION", ws.getCode());
		return print(ren);
	}

	/**
	 * The URL of the report on the report server (operation 1 view, 2 PDF); it is set on ren too.
	 */
	public String setReportURL(int operation, ReportEngineNew ren) {
		StringBuilder url = new StringBuilder("http://").append(reportServerName).append(':').append(reportServerPort)
				.append("/report?op=").append(operation).append("&name=").append(ren.getReportName());
		ren.getParameters().forEach((k, v) -> url.append('&').append(k.replaceAll("[{}?]", "")).append('=').append(v));
		ren.setReportURL(url.toString());
		return url.toString();
	}

	/**
	 * Hands a text print file to the workstation's print batch: copies it to
	 * path/workstationCode/type/ (the batch folder the print script of the workstation reads).
	 */
	public static void printAsciiFile(Logger log, String printBatchPath, String workstationCode, String type, String printFileName,
			String plantCode) {
		copyToBatch(log, printBatchPath, workstationCode, type, inPrintJobs(printFileName, plantCode));
	}

	public static void printAsciiFile(Logger log, String printBatchPath, String workstationCode, String type, String printFileName) {
		copyToBatch(log, printBatchPath, workstationCode, type, printFileName);
	}

	/** Sticker printing through a batch file of the workstation: as printAsciiFile. */
	public static void printAsciiSticker(Logger log, String printBatchPath, String batFileName, String workstationCode,
			String printFileName, String plantCode) {
		copyToBatch(log, printBatchPath, workstationCode, batFileName, inPrintJobs(printFileName, plantCode));
	}

	/** A bare file name (as the sticker jobs pass it) lies in the plant's print-jobs folder. */
	private static String inPrintJobs(String printFileName, String plantCode) {
		File file = new File(printFileName);
		return file.isAbsolute() || file.exists() ? printFileName
				: new File(ABSFolders.getInstance().getPrintJobsFolder(plantCode), printFileName).getPath();
	}

	private static void copyToBatch(Logger log, String printBatchPath, String workstationCode, String type, String printFileName) {
		try {
			File source = new File(printFileName);
			File dir = new File(printBatchPath == null ? getInstance().folder() : printBatchPath,
					(workstationCode == null ? "_" : workstationCode) + File.separator + (type == null ? "_" : type));
			Files.createDirectories(dir.toPath());
			Files.copy(source.toPath(), new File(dir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException | RuntimeException e) {
			if (log != null)
				log.error("Print of " + printFileName + " failed: " + e.getMessage());
		}
	}

	private synchronized String folder() {
		return outputFolder != null ? outputFolder : System.getProperty("java.io.tmpdir") + File.separator + "printing-engine";
	}

	private static String stripExtension(String name) {
		if (name == null)
			return "report";
		int i = name.lastIndexOf('.');
		return i > 0 ? name.substring(0, i) : name;
	}

	private static void write(File file, String text) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			Files.createDirectories(parent.toPath());
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
