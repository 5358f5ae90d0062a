/*
 * Serializable holder of a unique item code, packing note and line ids, a delivered quantity and
 * an error code. It also holds the wrongCustomer long, the validateQuestion int and the
 * calledSecondTime flag. Accessors only store and return fields.
 */
package obvatia.dto.pa;

import java.io.Serializable;

/**
 * Data of a PAUniqueItemPoolValidationAndProcessingDTO.
 */
public class PAUniqueItemPoolValidationAndProcessingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	/**
	 * Typed long, not boolean, so any number passes through unchanged; it reads 0 when unset.
	 */
	private long wrongCustomer;
	/**
	 * An int code, not a boolean; the class gives its values no meaning and starts it at 0.
	 */
	private int validateQuestion;
	private long packingNoteLineID;
	/**
	 * A double, unlike the int updatedDeliveredQty in PAUpdatePNLDeliveredQtyDTO. Copying a value
	 * from here into that field needs an explicit cast that drops the fraction, so 2.7 becomes 2.
	 */
	private double deliveredQty;
	private long pnID;
	private String uniqueItemIdCode;
	/**
	 * False until set, and the class itself never changes it.
	 */
	private boolean calledSecondTime;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getWrongCustomer() {
		return wrongCustomer;
	}

	public void setWrongCustomer(long wrongCustomer) {
		this.wrongCustomer = wrongCustomer;
	}

	public int getValidateQuestion() {
		return validateQuestion;
	}

	public void setValidateQuestion(int validateQuestion) {
		this.validateQuestion = validateQuestion;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public double getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(double deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public long getPnID() {
		return pnID;
	}

	public void setPnID(long pnID) {
		this.pnID = pnID;
	}

	public String getUniqueItemIdCode() {
		return uniqueItemIdCode;
	}

	public void setUniqueItemIdCode(String uniqueItemIdCode) {
		this.uniqueItemIdCode = uniqueItemIdCode;
	}

	public boolean isCalledSecondTime() {
		return calledSecondTime;
	}

	public void setCalledSecondTime(boolean calledSecondTime) {
		this.calledSecondTime = calledSecondTime;
	}

}
