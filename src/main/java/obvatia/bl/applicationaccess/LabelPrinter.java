/*
 * Describes a label printer: its code, print folder, print engine, workstation and an integer
 * generatePrintFile setting. IPrintQueue entries name the LabelPrinter that their label goes to.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class LabelPrinter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Passed to LabelPrintersManagerCommon.getLabelsFileName, but the name built there depends
	 * only on the UNF flag, host, port, file kind and station: kind 1 at station 2 gives
	 * LABEL1_2.txt whatever this value is.
	 */
	private int generatePrintFile;
	private LabelPrintEngine labelPrintEngine;
	/**
	 * Folder that getLabelsFileName's file name is resolved in; it is held as a plain string.
	 */
	private String printDirectory;
	private Workstation workstation;

	public LabelPrinter() {
	}

	public LabelPrinter(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getGeneratePrintFile() {
		return generatePrintFile;
	}

	public void setGeneratePrintFile(int generatePrintFile) {
		this.generatePrintFile = generatePrintFile;
	}

	public LabelPrintEngine getLabelPrintEngine() {
		return labelPrintEngine;
	}

	public void setLabelPrintEngine(LabelPrintEngine labelPrintEngine) {
		this.labelPrintEngine = labelPrintEngine;
	}

	public String getPrintDirectory() {
		return printDirectory;
	}

	public void setPrintDirectory(String printDirectory) {
		this.printDirectory = printDirectory;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

}
