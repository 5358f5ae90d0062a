/*
 * Tells the mat shipment list app how to print: a printer name, a local print server URL, a dialog
 * code and a preview flag, on top of the inherited response fields.
 */
package obvatia.dto.msl.reponse;


/**
 * Data of a MSLPrintingInfoResponseDTO.
 */
public class MSLPrintingInfoResponseDTO extends MSLBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	private String printerName;
	private String localPrintServerUrl;
	private String dialogCode;
	/**
	 * False by default, so preview is off unless set.
	 */
	private boolean preview;



	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getLocalPrintServerUrl() {
		return localPrintServerUrl;
	}

	public void setLocalPrintServerUrl(String localPrintServerUrl) {
		this.localPrintServerUrl = localPrintServerUrl;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

}
