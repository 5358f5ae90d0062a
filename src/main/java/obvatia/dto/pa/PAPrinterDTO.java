/*
 * Serializable holder of a workstation code, a printer name, an int delNotePrintAndProcess value
 * and a long local print server id. Each accessor only stores or returns its field, with no
 * checks.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PAPrinterDTO.
 */
public class PAPrinterDTO implements Serializable {

	/**
	 * Fixed serialization version: Java compares it instead of a computed hash, so adding or
	 * removing fields alone does not make older streams unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String workstationCode;
	private String printerName;
	/**
	 * Kept as an int, not a boolean, so any int value passes through unchanged; it reads 0 when
	 * never set.
	 */
	private int delNotePrintAndProcess;
	private long localPrintServerID;

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public int getDelNotePrintAndProcess() {
		return delNotePrintAndProcess;
	}

	public void setDelNotePrintAndProcess(int delNotePrintAndProcess) {
		this.delNotePrintAndProcess = delNotePrintAndProcess;
	}

	public long getLocalPrintServerID() {
		return localPrintServerID;
	}

	public void setLocalPrintServerID(long localPrintServerID) {
		this.localPrintServerID = localPrintServerID;
	}

}
