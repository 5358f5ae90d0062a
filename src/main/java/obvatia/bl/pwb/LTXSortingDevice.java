/*
 * Describes a sorting device: its code and description, an I/O type, the most locations it
 * handles, whether pre-sorting is allowed, a check digit, the serial line settings (baud rate,
 * data bits, parity, stop bits) and the list of its messages. LTXSortingMethodDevice points to one
 * of these, which is how a device is tied to an LTXSortingMethod.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Data of a LTXSortingDevice.
 */
public class LTXSortingDevice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** Marker for "no serial parity": the PD stores this very instance as SQL NULL. */
	public static final String SERIAL_PARITY_NULL_STRING = new String("");
	/**
	 * Null until set; the setter keeps the caller's list itself, so later changes to that list
	 * show here.
	 */
	private ArrayList<LTXSortingDeviceMessage> allSortingDeviceMessages;
	private int checkDigit;
	private String code;
	private String description;
	private int iOType;
	private int maxLocations;
	private boolean preSortAllowed;
	/**
	 * The serial line settings are plain ints, 0 until set, and are not checked against any list
	 * of valid rates or widths.
	 */
	private int serialBaudrate;
	private int serialDatabits;
	/**
	 * Parity is held as text; for no parity, set the SERIAL_PARITY_NULL_STRING instance itself
	 * rather than an equal string, because that constant is its own object.
	 */
	private String serialParity;
	private int serialStopbits;

	public LTXSortingDevice() {
	}

	public LTXSortingDevice(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList<LTXSortingDeviceMessage> getAllSortingDeviceMessages() {
		return allSortingDeviceMessages;
	}

	public void setAllSortingDeviceMessages(ArrayList<LTXSortingDeviceMessage> allSortingDeviceMessages) {
		this.allSortingDeviceMessages = allSortingDeviceMessages;
	}

	public int getCheckDigit() {
		return checkDigit;
	}

	public void setCheckDigit(int checkDigit) {
		this.checkDigit = checkDigit;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIOType() {
		return iOType;
	}

	public void setIOType(int iOType) {
		this.iOType = iOType;
	}

	public int getMaxLocations() {
		return maxLocations;
	}

	public void setMaxLocations(int maxLocations) {
		this.maxLocations = maxLocations;
	}

	public boolean getPreSortAllowed() {
		return preSortAllowed;
	}

	public void setPreSortAllowed(boolean preSortAllowed) {
		this.preSortAllowed = preSortAllowed;
	}

	public int getSerialBaudrate() {
		return serialBaudrate;
	}

	public void setSerialBaudrate(int serialBaudrate) {
		this.serialBaudrate = serialBaudrate;
	}

	public int getSerialDatabits() {
		return serialDatabits;
	}

	public void setSerialDatabits(int serialDatabits) {
		this.serialDatabits = serialDatabits;
	}

	public String getSerialParity() {
		return serialParity;
	}

	public void setSerialParity(String serialParity) {
		this.serialParity = serialParity;
	}

	public int getSerialStopbits() {
		return serialStopbits;
	}

	public void setSerialStopbits(int serialStopbits) {
		this.serialStopbits = serialStopbits;
	}

}
