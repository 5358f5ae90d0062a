/*
 * Stores one dated row of percentages for a price index, with one double for each of rent, repair,
 * replace, sales, emblem, insurance, weight, special charge and the two wash values. The values
 * are kept as set, with no range check and no rule on their sum, and are 0.0 until set.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: price index history record, with the fields its persistence delegate reads and writes.
 */
public class PriceIndexHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A java.sql.Date, null until set; this class does not compare it with other history rows.
	 */
	private Date date;
	private double percEmblem;
	private double percInsurance;
	private double percRent;
	private double percRepair;
	private double percReplace;
	private double percSales;
	private double percSpecialCharge;
	private double percWashCog;
	private double percWashLog;
	/**
	 * percWashCog and percWashLog above are distinct values, each with its own getter and setter.
	 */
	private double percWeight;

	public PriceIndexHistory() {
		super();
	}

	public PriceIndexHistory(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getPercEmblem() {
		return percEmblem;
	}

	public void setPercEmblem(double percEmblem) {
		this.percEmblem = percEmblem;
	}

	public double getPercInsurance() {
		return percInsurance;
	}

	public void setPercInsurance(double percInsurance) {
		this.percInsurance = percInsurance;
	}

	public double getPercRent() {
		return percRent;
	}

	public void setPercRent(double percRent) {
		this.percRent = percRent;
	}

	public double getPercRepair() {
		return percRepair;
	}

	public void setPercRepair(double percRepair) {
		this.percRepair = percRepair;
	}

	public double getPercReplace() {
		return percReplace;
	}

	public void setPercReplace(double percReplace) {
		this.percReplace = percReplace;
	}

	public double getPercSales() {
		return percSales;
	}

	public void setPercSales(double percSales) {
		this.percSales = percSales;
	}

	public double getPercSpecialCharge() {
		return percSpecialCharge;
	}

	public void setPercSpecialCharge(double percSpecialCharge) {
		this.percSpecialCharge = percSpecialCharge;
	}

	public double getPercWashCog() {
		return percWashCog;
	}

	public void setPercWashCog(double percWashCog) {
		this.percWashCog = percWashCog;
	}

	public double getPercWashLog() {
		return percWashLog;
	}

	public void setPercWashLog(double percWashLog) {
		this.percWashLog = percWashLog;
	}

	public double getPercWeight() {
		return percWeight;
	}

	public void setPercWeight(double percWeight) {
		this.percWeight = percWeight;
	}
	/** fillDefaults asks for the default values of a new price. */
	public PriceIndexHistory(long id, boolean fillDefaults) {
		// super(id) runs first, so the id is set before any default filling.
		super(id);
		// fillDefaultValues as written in this class assigns nothing, so true and false leave the
		// same state: a null date and every percentage at 0.0.
		if (fillDefaults) {
			fillDefaultValues();
		}
	}
}
