package obvatia.diagnostics;

import obvatia.bl.applicationaccess.TransactionDebugParameters;

import java.io.Serializable;

/**
 * What a diagnostics session records, as chosen on the client: heap and thread dumps at start
 * and end, the transaction (SQL) log with its parameters, the extra scan logging and an export of
 * the system settings.
 */
public class ApplicationServerDiagnosticsConfiguration implements Serializable {

	/**
	 * Kept fixed so that adding fields later still lets a serialized configuration be read back.
	 */
	private static final long serialVersionUID = 1L;

	private boolean serverHeapStart;
	private boolean serverThreadStart;
	private boolean transactionLogStart;
	private boolean scansLogStart;
	private boolean exportSystemSettings;
	/**
	 * Null until set; nothing in this class ties it to transactionLogStart.
	 */
	private TransactionDebugParameters transactionDebugParameters;

	public boolean isServerHeapStart() {
		return serverHeapStart;
	}

	public void setServerHeapStart(boolean serverHeapStart) {
		this.serverHeapStart = serverHeapStart;
	}

	public boolean isServerThreadStart() {
		return serverThreadStart;
	}

	public void setServerThreadStart(boolean serverThreadStart) {
		this.serverThreadStart = serverThreadStart;
	}

	public boolean isTransactionLogStart() {
		return transactionLogStart;
	}

	public void setTransactionLogStart(boolean transactionLogStart) {
		this.transactionLogStart = transactionLogStart;
	}

	public boolean isScansLogStart() {
		return scansLogStart;
	}

	public void setScansLogStart(boolean scansLogStart) {
		this.scansLogStart = scansLogStart;
	}

	public boolean isExportSystemSettings() {
		return exportSystemSettings;
	}

	public void setExportSystemSettings(boolean exportSystemSettings) {
		this.exportSystemSettings = exportSystemSettings;
	}

	public TransactionDebugParameters getTransactionDebugParameters() {
		return transactionDebugParameters;
	}

	public void setTransactionDebugParameters(TransactionDebugParameters transactionDebugParameters) {
		this.transactionDebugParameters = transactionDebugParameters;
	}
}
