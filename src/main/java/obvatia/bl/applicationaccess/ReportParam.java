/*
 * Holds one row of report parameters: a main number, a copy number and numbered slots of dates,
 * numbers and strings. The constructors fill the main number and, optionally, the copy number and
 * one string. Every other slot is set through its setter, and nothing here gives the slots a
 * meaning.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class ReportParam extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int copyNumber;
	/**
	 * There are five date slots, all null until set. They are java.sql.Date, so they map to date
	 * columns.
	 */
	private Date dateValue1;
	private Date dateValue2;
	private Date dateValue3;
	private Date dateValue4;
	private Date dateValue5;
	/**
	 * The number slots mix types: slots 1, 2 and 4 are long, while 3 and 5 to 9 are double. A
	 * double needs a cast to go into slot 1, 2 or 4, and the cast truncates it: 2.7 becomes 2.
	 */
	private long number1Value;
	private long number2Value;
	private double number3Value;
	private long number4Value;
	private double number5Value;
	private double number6Value;
	/**
	 * Unset doubles read 0.0 and unset longs read 0, so a report cannot tell a real zero from an
	 * empty slot.
	 */
	private double number7Value;
	private double number8Value;
	private double number9Value;
	/**
	 * numberValue is separate from number1Value, and it is the only number slot the constructors
	 * fill.
	 */
	private long numberValue;
	/**
	 * stringValue is set by the three-argument constructor and is separate from stringValue1 to
	 * stringValue8.
	 */
	private String stringValue;
	private String stringValue1;
	private String stringValue2;
	private String stringValue3;
	private String stringValue4;
	private String stringValue5;
	private String stringValue6;
	private String stringValue7;
	private String stringValue8;

	/**
	 * Leaves numberValue and copyNumber at 0, and every slot null or 0.
	 */
	public ReportParam() {
	}

	/**
	 * A parameter row with its main number (e.g. the note or invoice id the report prints); the
	 * row id is the report run id that createReportParams gives the whole set.
	 */
	public ReportParam(long numberValue) {
		// Unlike the other persistent classes shown here, no ReportParam constructor calls setID.
		this.numberValue = numberValue;
	}

	/** With the copy number (0 original, 1.. copies). */
	public ReportParam(long numberValue, int copyNumber) {
		this.numberValue = numberValue;
		// Stored as given; a negative copy number is not rejected.
		this.copyNumber = copyNumber;
	}

	/** With the copy number and a text value, e.g. the language code. */
	public ReportParam(long numberValue, int copyNumber, String stringValue) {
		// Chains to the two-argument constructor so that numberValue and copyNumber are set first,
		// then adds only stringValue.
		this(numberValue, copyNumber);
		this.stringValue = stringValue;
	}

	public int getCopyNumber() {
		return copyNumber;
	}

	public void setCopyNumber(int copyNumber) {
		this.copyNumber = copyNumber;
	}

	public Date getDateValue1() {
		return dateValue1;
	}

	public void setDateValue1(Date dateValue1) {
		this.dateValue1 = dateValue1;
	}

	public Date getDateValue2() {
		return dateValue2;
	}

	public void setDateValue2(Date dateValue2) {
		this.dateValue2 = dateValue2;
	}

	public Date getDateValue3() {
		return dateValue3;
	}

	public void setDateValue3(Date dateValue3) {
		this.dateValue3 = dateValue3;
	}

	public Date getDateValue4() {
		return dateValue4;
	}

	public void setDateValue4(Date dateValue4) {
		this.dateValue4 = dateValue4;
	}

	public Date getDateValue5() {
		return dateValue5;
	}

	public void setDateValue5(Date dateValue5) {
		this.dateValue5 = dateValue5;
	}

	public long getNumber1Value() {
		return number1Value;
	}

	public void setNumber1Value(long number1Value) {
		this.number1Value = number1Value;
	}

	public long getNumber2Value() {
		return number2Value;
	}

	public void setNumber2Value(long number2Value) {
		this.number2Value = number2Value;
	}

	public double getNumber3Value() {
		return number3Value;
	}

	public void setNumber3Value(double number3Value) {
		this.number3Value = number3Value;
	}

	public long getNumber4Value() {
		return number4Value;
	}

	public void setNumber4Value(long number4Value) {
		this.number4Value = number4Value;
	}

	public double getNumber5Value() {
		return number5Value;
	}

	public void setNumber5Value(double number5Value) {
		this.number5Value = number5Value;
	}

	public double getNumber6Value() {
		return number6Value;
	}

	public void setNumber6Value(double number6Value) {
		this.number6Value = number6Value;
	}

	public double getNumber7Value() {
		return number7Value;
	}

	public void setNumber7Value(double number7Value) {
		this.number7Value = number7Value;
	}

	public double getNumber8Value() {
		return number8Value;
	}

	public void setNumber8Value(double number8Value) {
		this.number8Value = number8Value;
	}

	public double getNumber9Value() {
		return number9Value;
	}

	public void setNumber9Value(double number9Value) {
		this.number9Value = number9Value;
	}

	public long getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(long numberValue) {
		this.numberValue = numberValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getStringValue1() {
		return stringValue1;
	}

	public void setStringValue1(String stringValue1) {
		this.stringValue1 = stringValue1;
	}

	public String getStringValue2() {
		return stringValue2;
	}

	public void setStringValue2(String stringValue2) {
		this.stringValue2 = stringValue2;
	}

	public String getStringValue3() {
		return stringValue3;
	}

	public void setStringValue3(String stringValue3) {
		this.stringValue3 = stringValue3;
	}

	public String getStringValue4() {
		return stringValue4;
	}

	public void setStringValue4(String stringValue4) {
		this.stringValue4 = stringValue4;
	}

	public String getStringValue5() {
		return stringValue5;
	}

	public void setStringValue5(String stringValue5) {
		this.stringValue5 = stringValue5;
	}

	public String getStringValue6() {
		return stringValue6;
	}

	public void setStringValue6(String stringValue6) {
		this.stringValue6 = stringValue6;
	}

	public String getStringValue7() {
		return stringValue7;
	}

	public void setStringValue7(String stringValue7) {
		this.stringValue7 = stringValue7;
	}

	public String getStringValue8() {
		return stringValue8;
	}

	public void setStringValue8(String stringValue8) {
		this.stringValue8 = stringValue8;
	}

}
