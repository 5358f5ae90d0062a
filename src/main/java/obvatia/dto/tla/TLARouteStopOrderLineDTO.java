/*
 * Serializable bean for one line: a container's numeric ID, its primary ID string and an int
 * quantity, all stored as given.
 */
package obvatia.dto.tla;


/**
 * A container line of a stop order, for the TLA app.
 */
public class TLARouteStopOrderLineDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long containerID;
	private String primaryID;
	/**
	 * Nothing here keeps this positive, and 0 is also the value when it was never set.
	 */
	private int quantity;

	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
