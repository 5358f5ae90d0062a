package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

/**
 * Persistent object: customer delivery scheme record, with the fields its persistence delegate reads and writes.
 */
public class CustomerDeliveryScheme extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private Day day;
	private int frequency;

	public CustomerDeliveryScheme() {
		super();
	}

	public CustomerDeliveryScheme(long id) {
		super(id);
	}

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

}
