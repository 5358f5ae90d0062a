/*
 * Ties a form code and a workstation to the printers and predefined report used when printing that
 * form. IConfigurationMgr.getFormPrintConfigurationForWorkStation returns one of these for a
 * workstation id and a dialog code.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class FormPrintConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Two printer references are held, this LocalPrinter and the PrinterPerWorkstation in printer;
	 * each starts null and is set on its own.
	 */
	private LocalPrinter localPrinter;
	private PredefinedReport predefinedReportSettings;
	private PrinterPerWorkstation printer;
	private Workstation workstation;
	private String formCode;

	public FormPrintConfiguration() {
	}

	public FormPrintConfiguration(long id) {
		setID(id);
	}

	public LocalPrinter getLocalPrinter() {
		return localPrinter;
	}

	public void setLocalPrinter(LocalPrinter localPrinter) {
		this.localPrinter = localPrinter;
	}

	public PredefinedReport getPredefinedReportSettings() {
		return predefinedReportSettings;
	}

	public void setPredefinedReportSettings(PredefinedReport predefinedReportSettings) {
		this.predefinedReportSettings = predefinedReportSettings;
	}

	public PrinterPerWorkstation getPrinter() {
		return printer;
	}

	public void setPrinter(PrinterPerWorkstation printer) {
		this.printer = printer;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public String getFormCode() {
		return formCode;
	}

	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}

}
