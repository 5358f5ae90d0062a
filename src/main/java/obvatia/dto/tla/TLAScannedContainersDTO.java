/*
 * Serializable bean that pairs a route control ID with three separate int counts for loaded,
 * delivered and returned containers.
 */
package obvatia.dto.tla;


/**
 * The containers of a route control counted by their status, for the TLA app.
 */
public class TLAScannedContainersDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	/**
	 * The three counts are independent and each reads 0 until set; nothing here checks that they
	 * add up or stay non-negative.
	 */
	private int loaded;
	private int delivered;
	private int returned;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public int getLoaded() {
		return loaded;
	}

	public void setLoaded(int loaded) {
		this.loaded = loaded;
	}

	public int getDelivered() {
		return delivered;
	}

	public void setDelivered(int delivered) {
		this.delivered = delivered;
	}

	public int getReturned() {
		return returned;
	}

	public void setReturned(int returned) {
		this.returned = returned;
	}

}
