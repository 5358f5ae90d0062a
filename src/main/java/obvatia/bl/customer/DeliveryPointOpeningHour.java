/*
 * One opening-hours entry of a delivery point for one day: the day, and the opening and closing
 * times as java.sql.Time. Each field has a plain getter and setter that store references as given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import java.sql.Time;

/**
 * Persistent object: delivery point opening hour record, with the fields its persistence delegate reads and writes.
 */
public class DeliveryPointOpeningHour extends PersistentObject {

	private static final long serialVersionUID = 1L;
	/**
	 * The day this entry applies to. It is null until set.
	 */
	private Day day;

	private DeliveryPoint deliveryPoint;

	public DeliveryPointOpeningHour() {
		super();
	}

	public DeliveryPointOpeningHour(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	/**
	 * Nothing here requires closing to be after opening, or either time to be non-null.
	 */
	private Time openingHours;

	public Time getOpeningHours() {
		return openingHours;
	}

	public void setOpeningHours(Time openingHours) {
		this.openingHours = openingHours;
	}

	private Time closingHours;

	public Time getClosingHours() {
		return closingHours;
	}

	public void setClosingHours(Time closingHours) {
		this.closingHours = closingHours;
	}
	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

}
