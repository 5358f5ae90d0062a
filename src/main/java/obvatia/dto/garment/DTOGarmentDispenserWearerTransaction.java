/*
 * Holds a wearer transaction as a String together with integer counters: the current line, the
 * number of imported lines, and success counts for the add, change, delete and issue operations.
 * The class only stores these values; any counting happens in the code that sets them.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Data of a DTOGarmentDispenserWearerTransaction.
 */
public class DTOGarmentDispenserWearerTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String transaction;
	/**
	 * The counters are plain ints that start at 0, and each setter replaces the value rather than
	 * adding to it, so a caller keeping a tally must read, add and set it back.
	 */
	private int addOpOk;
	private int changeOpOk;
	private int crtLine;
	private int deleteOpOk;
	private int issueOpOk;
	private int noOfImportedLines;

	public String getTransaction() {
		return transaction;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public int getAddOpOk() {
		return addOpOk;
	}

	public void setAddOpOk(int addOpOk) {
		this.addOpOk = addOpOk;
	}

	public int getChangeOpOk() {
		return changeOpOk;
	}

	public void setChangeOpOk(int changeOpOk) {
		this.changeOpOk = changeOpOk;
	}

	public int getCrtLine() {
		return crtLine;
	}

	public void setCrtLine(int crtLine) {
		this.crtLine = crtLine;
	}

	public int getDeleteOpOk() {
		return deleteOpOk;
	}

	public void setDeleteOpOk(int deleteOpOk) {
		this.deleteOpOk = deleteOpOk;
	}

	public int getIssueOpOk() {
		return issueOpOk;
	}

	public void setIssueOpOk(int issueOpOk) {
		this.issueOpOk = issueOpOk;
	}

	public int getNoOfImportedLines() {
		return noOfImportedLines;
	}

	public void setNoOfImportedLines(int noOfImportedLines) {
		this.noOfImportedLines = noOfImportedLines;
	}

}
