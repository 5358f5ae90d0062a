package obvatia.bl.webservice;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;

/**
 * A transaction received through a web service (row of WEBSERVICETRANSACTION): the type of the
 * web-service transaction (New, Update, Delete, ...), when it came in and the scan it led to.
 */
public class WebServiceTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the header's transaction type, e.g. New, Update or Delete.
	 */
	private String webservicetype;
	private Timestamp transactionDate;
	/**
	 * 0 while no scan has been linked.
	 */
	private long scanID;

	public WebServiceTransaction() {
	}

	/**
	 * For an existing row: only the ID is set and the other fields stay empty.
	 */
	public WebServiceTransaction(long id) {
		setID(id);
	}

	public String getWebservicetype() {
		return webservicetype;
	}

	public void setWebservicetype(String webservicetype) {
		this.webservicetype = webservicetype;
	}

	public Timestamp getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Timestamp transactionDate) {
		this.transactionDate = transactionDate;
	}

	public long getScanID() {
		return scanID;
	}

	public void setScanID(long scanID) {
		this.scanID = scanID;
	}
}
