/*
 * Holds the settings of one serial device as plain fields with getters and setters, and adds only
 * these values to PersistentObject. No setter checks its argument, so ranges and formats are left
 * to whoever fills or reads the object. Int fields start at 0 and String fields at null until they
 * are set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class SerialDevice extends PersistentObject {

	/**
	 * Kept fixed so that Java serialization does not derive a version from the class layout; a
	 * change to the fields then falls under the compatible-change rules.
	 */
	private static final long serialVersionUID = 1L;

	private int accuracylevelweight;
	private String alibiendstring;
	private String alibiinitstring;
	private String alibiprinter;
	private String alibiverifystring;
	/**
	 * baudrate, databits, parity and stopbits are the usual serial line parameters; parity is free
	 * text here rather than an enum, so any string is accepted.
	 */
	private int baudrate;
	private String brandtype;
	private int databits;
	private String devicetype;
	/**
	 * The end and init characters are held as int codes rather than char, so any int value,
	 * negative included, can be stored.
	 */
	private int endchar1;
	private int endchar2;
	private int initchar1;
	private int initchar2;
	private int initchar3;
	private String initstring;
	private String name;
	private String parity;
	private int stopbits;
	private String tareinitstring;
	private String tareverifystring;
	/**
	 * This and the position and size fields below are plain ints with no bounds; this class does
	 * not catch a value past the end of a received string.
	 */
	private int verifyposition;
	private String verifystring;
	private int weightSequenceLength;
	private int weightSequencePosition;
	private int weightdecimals;
	private int weightposition;
	private int weightstringsize;

	/**
	 * Every field keeps its Java default, and the ID is left to PersistentObject.
	 */
	public SerialDevice() {
	}

	/**
	 * Sets only the ID, so the object can stand for an existing row while every setting stays 0 or
	 * null.
	 */
	public SerialDevice(long id) {
		setID(id);
	}

	public int getAccuracylevelweight() {
		return accuracylevelweight;
	}

	/**
	 * Stores the value as given; the same holds for every setter below.
	 */
	public void setAccuracylevelweight(int accuracylevelweight) {
		this.accuracylevelweight = accuracylevelweight;
	}

	public String getAlibiendstring() {
		return alibiendstring;
	}

	public void setAlibiendstring(String alibiendstring) {
		this.alibiendstring = alibiendstring;
	}

	public String getAlibiinitstring() {
		return alibiinitstring;
	}

	public void setAlibiinitstring(String alibiinitstring) {
		this.alibiinitstring = alibiinitstring;
	}

	public String getAlibiprinter() {
		return alibiprinter;
	}

	public void setAlibiprinter(String alibiprinter) {
		this.alibiprinter = alibiprinter;
	}

	public String getAlibiverifystring() {
		return alibiverifystring;
	}

	public void setAlibiverifystring(String alibiverifystring) {
		this.alibiverifystring = alibiverifystring;
	}

	public int getBaudrate() {
		return baudrate;
	}

	public void setBaudrate(int baudrate) {
		this.baudrate = baudrate;
	}

	public String getBrandtype() {
		return brandtype;
	}

	public void setBrandtype(String brandtype) {
		this.brandtype = brandtype;
	}

	public int getDatabits() {
		return databits;
	}

	public void setDatabits(int databits) {
		this.databits = databits;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public int getEndchar1() {
		return endchar1;
	}

	public void setEndchar1(int endchar1) {
		this.endchar1 = endchar1;
	}

	public int getEndchar2() {
		return endchar2;
	}

	public void setEndchar2(int endchar2) {
		this.endchar2 = endchar2;
	}

	public int getInitchar1() {
		return initchar1;
	}

	public void setInitchar1(int initchar1) {
		this.initchar1 = initchar1;
	}

	public int getInitchar2() {
		return initchar2;
	}

	public void setInitchar2(int initchar2) {
		this.initchar2 = initchar2;
	}

	public int getInitchar3() {
		return initchar3;
	}

	public void setInitchar3(int initchar3) {
		this.initchar3 = initchar3;
	}

	public String getInitstring() {
		return initstring;
	}

	public void setInitstring(String initstring) {
		this.initstring = initstring;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParity() {
		return parity;
	}

	public void setParity(String parity) {
		this.parity = parity;
	}

	public int getStopbits() {
		return stopbits;
	}

	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}

	public String getTareinitstring() {
		return tareinitstring;
	}

	public void setTareinitstring(String tareinitstring) {
		this.tareinitstring = tareinitstring;
	}

	public String getTareverifystring() {
		return tareverifystring;
	}

	public void setTareverifystring(String tareverifystring) {
		this.tareverifystring = tareverifystring;
	}

	public int getVerifyposition() {
		return verifyposition;
	}

	public void setVerifyposition(int verifyposition) {
		this.verifyposition = verifyposition;
	}

	public String getVerifystring() {
		return verifystring;
	}

	public void setVerifystring(String verifystring) {
		this.verifystring = verifystring;
	}

	public int getWeightSequenceLength() {
		return weightSequenceLength;
	}

	public void setWeightSequenceLength(int weightSequenceLength) {
		this.weightSequenceLength = weightSequenceLength;
	}

	public int getWeightSequencePosition() {
		return weightSequencePosition;
	}

	public void setWeightSequencePosition(int weightSequencePosition) {
		this.weightSequencePosition = weightSequencePosition;
	}

	public int getWeightdecimals() {
		return weightdecimals;
	}

	public void setWeightdecimals(int weightdecimals) {
		this.weightdecimals = weightdecimals;
	}

	public int getWeightposition() {
		return weightposition;
	}

	public void setWeightposition(int weightposition) {
		this.weightposition = weightposition;
	}

	public int getWeightstringsize() {
		return weightstringsize;
	}

	/**
	 * Last setter; like the others, it accepts zero and negative values.
	 */
	public void setWeightstringsize(int weightstringsize) {
		this.weightstringsize = weightstringsize;
	}

}
