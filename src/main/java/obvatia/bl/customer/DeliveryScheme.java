/*
 * A delivery scheme with a code, a frequency and an offset week, plus the descriptions it inherits
 * from PersistentObjectDesc. Values are stored as given, and both numbers default to 0.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

/**
 * Persistent object: delivery scheme record, with the fields its persistence delegate reads and writes.
 */
public class DeliveryScheme extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * No range check is made: 0 or a negative value is stored unchanged.
	 */
	private int frequency;
	private int offsetWeek;

	public DeliveryScheme() {
		super();
	}

	public DeliveryScheme(long id) {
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

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getOffsetWeek() {
		return offsetWeek;
	}

	public void setOffsetWeek(int offsetWeek) {
		this.offsetWeek = offsetWeek;
	}
}
