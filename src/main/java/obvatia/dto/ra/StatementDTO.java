/*
 * Groups a statement's header values (customer id, invoice id, number, raw long date and prebilled
 * amount) with the list of its StatementLineDTO lines. Every member is a plain accessor.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

/**
 * Data of a StatementDTO.
 */
public class StatementDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private long invoiceID;
	private long statementNumber;
	private long statementDate;
	/**
	 * A double with no link to the lines' amounts; nothing here checks that they add up.
	 */
	private double prebilledAmount;
	/**
	 * Null until set; the getter returns the stored list itself, so edits made through it change
	 * this statement. Serializing works only when the concrete list is serializable, as ArrayList
	 * is.
	 */
	private List<StatementLineDTO> statementLineList;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getInvoiceID() {
		return invoiceID;
	}

	public void setInvoiceID(long invoiceID) {
		this.invoiceID = invoiceID;
	}

	public long getStatementNumber() {
		return statementNumber;
	}

	public void setStatementNumber(long statementNumber) {
		this.statementNumber = statementNumber;
	}

	public long getStatementDate() {
		return statementDate;
	}

	public void setStatementDate(long statementDate) {
		this.statementDate = statementDate;
	}

	public double getPrebilledAmount() {
		return prebilledAmount;
	}

	public void setPrebilledAmount(double prebilledAmount) {
		this.prebilledAmount = prebilledAmount;
	}

	public List<StatementLineDTO> getStatementLineList() {
		return statementLineList;
	}

	public void setStatementLineList(List<StatementLineDTO> statementLineList) {
		this.statementLineList = statementLineList;
	}

}
