package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;
import java.sql.Date;

/**
 * Persistent object: customer delivery scheme record, with the fields its persistence delegate reads and writes.
 */
public class CustomerDeliveryScheme extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Held apart from deliveryScheme, which also has a code; the setters never keep the two in
	 * step.
	 */
	private String code;
	private Day day;
	/**
	 * Int with no range check; 0 by default, and it is also independent of deliveryScheme's
	 * frequency.
	 */
	private int frequency;

	public CustomerDeliveryScheme() {
		super();
	}

	public CustomerDeliveryScheme(long id) {
		super(id);
	}

	/**
	 * Empty, so references start null and plantID 0.
	 */
	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	/** The customer that the scheme is for. */
	private Customer customer;

	/** The delivery scheme (code, frequency, offset week). */
	private DeliveryScheme deliveryScheme;

	/** The plant that delivers; 0 when not set. */
	private long plantID;

	/** First day the scheme applies. */
	private Date validFrom;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	/**
	 * Returns the stored Date itself, so changes by a caller show here.
	 */
	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}
}
