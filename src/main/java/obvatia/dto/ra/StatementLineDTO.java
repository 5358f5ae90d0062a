/*
 * Holds one statement line: its id, the id of its statement, a raw long transaction date, a
 * debit/credit marker as text, an amount and a description.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Data of a StatementLineDTO.
 */
public class StatementLineDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long statementID;
	private long transactionDate;
	/**
	 * Free text; this class fixes no allowed values for it, and it is null until set.
	 */
	private String debitCredit;
	private double amount;
	private String statementLineDesc;

	/**
	 * getID and setID use the same field as getId and setId further down, so both spellings read
	 * and write one value.
	 */
	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public long getStatementID() {
		return statementID;
	}

	public void setStatementID(long statementID) {
		this.statementID = statementID;
	}

	public long getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(long transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getStatementLineDesc() {
		return statementLineDesc;
	}

	public void setStatementLineDesc(String statementLineDesc) {
		this.statementLineDesc = statementLineDesc;
	}

	/**
	 * The second accessor pair on the id field; a write through either pair shows in both.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
