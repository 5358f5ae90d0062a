/*
 * Holds the data of one sterilization run: the business unit, sterilizer, treatment type and
 * charge number it belongs to; who did it and when; and a separate employee, reason code and
 * timestamp for a rejection. Every setter stores the reference or value exactly as passed, with no
 * checks and no copy.
 */
package obvatia.bl.ors;

import obvatia.bl.product.TreatmentType;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;

/**
 * Data of a SterilizationRun.
 */
public class SterilizationRun extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private String chargeNumber;
	private Employee employee;
	/**
	 * The rejection employee, reason code and timestamp are independent fields, and nothing here
	 * requires them to be set together or to match the status.
	 */
	private Employee rejectEmployee;
	private ReasonCode rejectReasonCode;
	private Timestamp rejectTimestamp;
	/**
	 * The status is a raw int with no range check, and it stays 0 until it is set.
	 */
	private int status;
	/**
	 * The timestamp and the date are separate fields, and neither setter derives one from the
	 * other, so they can disagree unless the caller sets both.
	 */
	private Timestamp sterilizationTimestamp;
	private Date sterilizationDate;

	/**
	 * Leaves every reference null and every int at 0 until the setters fill them.
	 */
	public SterilizationRun() {
	}

	/**
	 * Sets only the identity through the inherited setID, so the object can stand for a run by its
	 * ID while all its other fields stay empty.
	 */
	public SterilizationRun(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getChargeNumber() {
		return chargeNumber;
	}

	public void setChargeNumber(String chargeNumber) {
		this.chargeNumber = chargeNumber;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public Employee getRejectEmployee() {
		return rejectEmployee;
	}

	public void setRejectEmployee(Employee rejectEmployee) {
		this.rejectEmployee = rejectEmployee;
	}

	public ReasonCode getRejectReasonCode() {
		return rejectReasonCode;
	}

	public void setRejectReasonCode(ReasonCode rejectReasonCode) {
		this.rejectReasonCode = rejectReasonCode;
	}

	public Timestamp getRejectTimestamp() {
		return rejectTimestamp;
	}

	public void setRejectTimestamp(Timestamp rejectTimestamp) {
		this.rejectTimestamp = rejectTimestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Timestamp getSterilizationTimestamp() {
		return sterilizationTimestamp;
	}

	public void setSterilizationTimestamp(Timestamp sterilizationTimestamp) {
		this.sterilizationTimestamp = sterilizationTimestamp;
	}

	public Date getSterilizationDate() {
		return sterilizationDate;
	}

	public void setSterilizationDate(Date sterilizationDate) {
		this.sterilizationDate = sterilizationDate;
	}

	/**
	 * The sterilizer and treatment type are declared beside their accessors and follow the same
	 * plain get and set pattern.
	 */
	private Sterilizer sterilizer;
	public Sterilizer getSterilizer() {
		return sterilizer;
	}

	public void setSterilizer(Sterilizer sterilizer) {
		this.sterilizer = sterilizer;
	}

	private TreatmentType treatmentType;
	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}

	/** 0 a normal charge, else a clean-room charge (CHARGETYPE). */
	private int chargeType;
	public int getChargeType() {
		return chargeType;
	}

	/**
	 * Any int is accepted, so under the field's rule every nonzero value, such as 1 or -1, counts
	 * as a clean-room charge.
	 */
	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}

}
