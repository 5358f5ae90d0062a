package obvatia.bl;

import java.io.Serializable;

/**
 * The quantity of a standard delivery line for one day of the week (its day number).
 */
public class AmountPerDay implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The day number as the caller gives it; this class checks no range.
	 */
	private int dayNumber;
	private int amount;
	/** The amount before a change (a QMG limit process sets it when it lowers the amount). */
	private int previousAmount;

	public AmountPerDay() {
	}

	/**
	 * previousAmount stays 0 here; only setPreviousAmount changes it.
	 */
	public AmountPerDay(int dayNumber, int amount) {
		this.dayNumber = dayNumber;
		this.amount = amount;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getPreviousAmount() {
		return previousAmount;
	}

	public void setPreviousAmount(int previousAmount) {
		this.previousAmount = previousAmount;
	}
}
