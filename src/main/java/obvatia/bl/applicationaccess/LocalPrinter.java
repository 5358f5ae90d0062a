/*
 * Names one printer by printerName and links it to the LocalPrintServer that hosts it. That server
 * carries the host name, port and plant.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class LocalPrinter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String printerName;
	/**
	 * Null until set; nothing here requires it.
	 */
	private LocalPrintServer localPrintServer;

	public LocalPrinter() {
	}

	public LocalPrinter(long id) {
		setID(id);
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public LocalPrintServer getLocalPrintServer() {
		return localPrintServer;
	}

	public void setLocalPrintServer(LocalPrintServer localPrintServer) {
		this.localPrintServer = localPrintServer;
	}

}
