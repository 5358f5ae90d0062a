/*
 * Part of the stand-in for the maker's printing engine (obvatia.newprintingengine), which is
 * not part of this code: the report (.rpt) is not rendered; the renderer writes what it is given.
 */
package obvatia.newprintingengine;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One report run: the report file, its parameters ({?NAME} to value), where and how to export or
 * print it.
 */
public class ReportEngineNew implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String reportName;
	private final Map<String, String> parameters = new LinkedHashMap<>();
	private String fileNameForExport;
	private String pdfExportPath;
	private String printerName;
	private int noOfCopies = 1;
	private ReportInvoiceInfo invoiceInfo;
	private String reportURL;

	public ReportEngineNew(String reportName) {
		this.reportName = reportName;
	}

	public String getReportName() { return reportName; }

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public Map<String, String> getParameters() { return parameters; }

	public void setFileNameForExport(String fileNameForExport) { this.fileNameForExport = fileNameForExport; }
	public String getFileNameForExport() { return fileNameForExport; }

	public void setPdfExportPath(String pdfExportPath) { this.pdfExportPath = pdfExportPath; }
	public String getPdfExportPath() { return pdfExportPath; }

	public void setPrinterName(String printerName) { this.printerName = printerName; }
	public String getPrinterName() { return printerName; }

	public void setNoOfCopies(int noOfCopies) { this.noOfCopies = noOfCopies; }
	public int getNoOfCopies() { return noOfCopies; }

	public void setInvoiceInfo(ReportInvoiceInfo invoiceInfo) { this.invoiceInfo = invoiceInfo; }
	public ReportInvoiceInfo getInvoiceInfo() { return invoiceInfo; }

	void setReportURL(String reportURL) { this.reportURL = reportURL; }

	/** The URL under which the report server serves the last requested run. */
	public String getReportURL() { return reportURL; }

	/** The report name and its parameters, one per line: what the renderer writes. */
	public String describe() {
		StringBuilder sb = new StringBuilder("REPORT ").append(reportName).append('\n');
		if (printerName != null)
			sb.append("PRINTER ").append(printerName).append('\n');
		sb.append("COPIES ").append(noOfCopies).append('\n');
		for (Map.Entry<String, String> e : parameters.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		return sb.toString();
	}
}
