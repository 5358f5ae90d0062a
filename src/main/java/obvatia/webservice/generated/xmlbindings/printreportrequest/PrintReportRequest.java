/*
 * Asks for one report run to be printed or exported, giving the run and report, an operation
 * number, a language, and an output target as a printer name, a PDF export path or both. The six
 * fields are nullable and independent; the class enforces no relation between them.
 */
package obvatia.webservice.generated.xmlbindings.printreportrequest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binding of the web-service XML element PrintReportRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PrintReportRequest")
@XmlRootElement(name = "PrintReportRequest")
public class PrintReportRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "ReportRunID")
	protected Long reportRunID;
	@XmlElement(name = "ReportName")
	protected String reportName;
	/**
	 * Stored as a number and passed through unchanged; this class gives its values no meaning.
	 */
	@XmlElement(name = "Operation")
	protected Long operation;
	@XmlElement(name = "LanguageCode")
	protected String languageCode;
	@XmlElement(name = "PrinterName")
	protected String printerName;
	/**
	 * The XML name comes from the annotation, not from this lower-case field name, so renaming the
	 * field leaves the element as PDFExportPath.
	 */
	@XmlElement(name = "PDFExportPath")
	protected String pDFExportPath;

	public Long getReportRunID() {
		return reportRunID;
	}

	public void setReportRunID(Long value) {
		this.reportRunID = value;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String value) {
		this.reportName = value;
	}

	public Long getOperation() {
		return operation;
	}

	public void setOperation(Long value) {
		this.operation = value;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String value) {
		this.languageCode = value;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String value) {
		this.printerName = value;
	}

	/**
	 * Presence only: an empty string counts as set and is written as an empty PrinterName element.
	 */
	public boolean isSetPrinterName() {
		return printerName != null;
	}

	public String getPDFExportPath() {
		return pDFExportPath;
	}

	public void setPDFExportPath(String value) {
		this.pDFExportPath = value;
	}

	public boolean isSetPDFExportPath() {
		return pDFExportPath != null;
	}

}
