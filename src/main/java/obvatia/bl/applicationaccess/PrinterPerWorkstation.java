/*
 * Assigns a printer to a Workstation, with a description, the printer name, a printer code and a
 * paper type code. Several rows may point to the same workstation, and nothing here checks for
 * duplicates.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class PrinterPerWorkstation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String description;
	private String printerName;
	private Workstation workstation;
	/**
	 * printerName and printerCode are separate strings, and nothing keeps them consistent.
	 */
	private String printerCode;
	private String paperTypeCode;

	public PrinterPerWorkstation() {
	}

	public PrinterPerWorkstation(long id) {
		setID(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public String getPrinterCode() {
		return printerCode;
	}

	public void setPrinterCode(String printerCode) {
		this.printerCode = printerCode;
	}

	public String getPaperTypeCode() {
		return paperTypeCode;
	}

	public void setPaperTypeCode(String paperTypeCode) {
		this.paperTypeCode = paperTypeCode;
	}

}
