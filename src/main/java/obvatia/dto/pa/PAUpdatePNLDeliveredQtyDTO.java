/*
 * Serializable holder of a packing note id, a packing note line id, an auxiliary status int, an
 * updated delivered quantity and an error code, with plain accessors only.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PAUpdatePNLDeliveredQtyDTO.
 */
public class PAUpdatePNLDeliveredQtyDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	private long pnID;
	private long packingNoteLineID;
	/**
	 * Any int is accepted; unset, it reads 0.
	 */
	private int auxiliaryStatus;
	/**
	 * An int, so it holds whole quantities only. A double such as 2.5 must be cast before it can
	 * be set here, and the cast keeps 2.
	 */
	private int updatedDeliveredQty;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getPnID() {
		return pnID;
	}

	public void setPnID(long pnID) {
		this.pnID = pnID;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public int getAuxiliaryStatus() {
		return auxiliaryStatus;
	}

	public void setAuxiliaryStatus(int auxiliaryStatus) {
		this.auxiliaryStatus = auxiliaryStatus;
	}

	public int getUpdatedDeliveredQty() {
		return updatedDeliveredQty;
	}

	public void setUpdatedDeliveredQty(int updatedDeliveredQty) {
		this.updatedDeliveredQty = updatedDeliveredQty;
	}

}
