package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: res val scheme definition record, with the fields its persistence delegate reads and writes.
 */
public class ResValSchemeDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ResValSchemeDefinition() {
		super();
	}

	public ResValSchemeDefinition(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}
	/** The age (weeks) from which this line applies. */
	private int ageFrom;

	/** The age (weeks) at which the value reaches the end value. */
	private int ageTo;

	/** Residual value percentage at ageFrom. */
	private double percentageFrom;

	/** Residual value percentage at ageTo. */
	private double percentageTo;

	public int getAgeFrom() {
		return ageFrom;
	}

	public void setAgeFrom(int ageFrom) {
		this.ageFrom = ageFrom;
	}

	public int getAgeTo() {
		return ageTo;
	}

	public void setAgeTo(int ageTo) {
		this.ageTo = ageTo;
	}

	public double getPercentageFrom() {
		return percentageFrom;
	}

	public void setPercentageFrom(double percentageFrom) {
		this.percentageFrom = percentageFrom;
	}

	public double getPercentageTo() {
		return percentageTo;
	}

	public void setPercentageTo(double percentageTo) {
		this.percentageTo = percentageTo;
	}

	/** Residual value percentage at the age: linear between the from and to percentages. */
	public double getCalculatedValue(int age) {
		// A zero or inverted age range cannot be interpolated, since it would divide by zero, so
		// it yields the start percentage; ages at or below ageFrom also get it.
		if (ageTo <= ageFrom || age <= ageFrom) {
			return percentageFrom;
		}
		if (age >= ageTo) {
			return percentageTo;
		}
		// Linear interpolation. Example: ageFrom 0, ageTo 52, 100 to 20 percent, at age 26 gives
		// 100 + (-80) * 26 / 52 = 60.
		return percentageFrom + (percentageTo - percentageFrom) * (age - ageFrom) / (double) (ageTo - ageFrom);
	}
}
