package obvatia.dto.bpa.response;


/**
 * A delivery day with bulk packing to do, as the Bulk Packing Assistant lists it.
 */
public class BPADeliveryDayDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * deliveryDate is a long, not a date type, and reads 0 if unset. numberOfRouteControls also
	 * reads 0 until set.
	 */
	private long deliveryDate;
	private int numberOfRouteControls;

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public int getNumberOfRouteControls() {
		return numberOfRouteControls;
	}

	public void setNumberOfRouteControls(int numberOfRouteControls) {
		this.numberOfRouteControls = numberOfRouteControls;
	}

}
