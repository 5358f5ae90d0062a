package obvatia.dto.pa;


/**
 * A delivery day with packing notes to pack, as the Packing Assistant lists it.
 */
public class PADeliveryDayDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as a long rather than a date type; this class does no conversion and reads 0 when
	 * unset.
	 */
	private long deliveryDate;
	private int numberOfPackingNotes;

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public int getNumberOfPackingNotes() {
		return numberOfPackingNotes;
	}

	public void setNumberOfPackingNotes(int numberOfPackingNotes) {
		this.numberOfPackingNotes = numberOfPackingNotes;
	}

}
