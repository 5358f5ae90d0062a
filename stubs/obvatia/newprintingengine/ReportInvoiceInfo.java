/*
 * Part of the stand-in for the maker's printing engine (obvatia.newprintingengine), which is
 * not part of this code.
 */
package obvatia.newprintingengine;

import java.io.Serializable;

/**
 * Which document a report export belongs to: its number, the document type (1 invoice,
 * 2 copy, 3 statement, 4 work order, ...), the debtor, whether the e-mail PDF prefix applies and
 * the customer. The renderer names the exported file from it.
 */
public class ReportInvoiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long documentNumber;
	private final int documentType;
	private final long debtorNumber;
	private final int emailPdfPrefix;
	private final long customerNumber;

	public ReportInvoiceInfo(long documentNumber, int documentType, long debtorNumber, int emailPdfPrefix,
			long customerNumber) {
		this.documentNumber = documentNumber;
		this.documentType = documentType;
		this.debtorNumber = debtorNumber;
		this.emailPdfPrefix = emailPdfPrefix;
		this.customerNumber = customerNumber;
	}

	public long getDocumentNumber() { return documentNumber; }
	public int getDocumentType() { return documentType; }
	public long getDebtorNumber() { return debtorNumber; }
	public int getEmailPdfPrefix() { return emailPdfPrefix; }
	public long getCustomerNumber() { return customerNumber; }

	/** File name of the export: [type_]number, with the debtor when the prefix setting asks for it. */
	public String toFileName() {
		String base = documentType + "_" + documentNumber;
		return emailPdfPrefix > 0 && debtorNumber > 0 ? debtorNumber + "_" + base : base;
	}
}
