/*
 * Holds what one script run records: the script definition, a separate copy of the text that ran,
 * the numeric result with a status message, and the invoice header or customer it ran for. Fields
 * are set one by one through setters, and the class enforces no link between them.
 */
package obvatia.bl.database;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;

/**
 * One run of a database script (DATABASESCRIPTEXECUTION): the script text run, its result
 * (0 = success) and status message, and the invoice or customer it ran for.
 */
public class DatabaseScriptExecution extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DatabaseScript databaseScript;
	/**
	 * An int, so a new run reads 0 until setResult is called, and that default equals the success
	 * value.
	 */
	private int result;
	private String reference;
	private String comment;
	/**
	 * Kept apart from databaseScript, so the recorded text can differ from the definition's
	 * current text if the definition is later edited.
	 */
	private String script;
	private Customer customer;
	private InvoiceHeader invoiceHeader;
	private String statusMessage;

	public DatabaseScriptExecution() {
	}

	public DatabaseScriptExecution(long id) {
		super(id);
	}

	public DatabaseScript getDatabaseScript() {
		return databaseScript;
	}

	public void setDatabaseScript(DatabaseScript databaseScript) {
		this.databaseScript = databaseScript;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

}
