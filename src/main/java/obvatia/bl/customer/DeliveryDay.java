package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: delivery day record, with the fields its persistence delegate reads and writes.
 */
public class DeliveryDay extends PersistentObject {

	private static final long serialVersionUID = 1L;
	/**
	 * days is separate from dayNumber and is not touched by the Day constructor.
	 */
	private int days;

	private int dayNumber;
	private char deliveryType;

	public DeliveryDay() {
		super();
	}

	public DeliveryDay(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public char getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(char deliveryType) {
		this.deliveryType = deliveryType;
	}
	/** A delivery day on the given weekday; the day number is the id of the DAY row. */
	public DeliveryDay(Day day) {
		super();
		this.day = day;
		if (day != null) {
			// The day number is taken from the Day row's id, not from its dayNumber; a null day
			// leaves it 0.
			this.dayNumber = (int) day.getID();
		}
	}

	private Day day;

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}
	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

}
