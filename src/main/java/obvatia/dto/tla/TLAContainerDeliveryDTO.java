/*
 * Serializable bean for one delivery line: the container's numeric ID and primary ID string, the
 * stop ID, the customer name and an int status, each stored as given with no checks.
 */
package obvatia.dto.tla;


/**
 * A container to deliver on a route control, for the TLA app.
 */
public class TLAContainerDeliveryDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Long IDs read 0 until set; the strings stay null.
	 */
	private long containerID;
	private String primaryID;
	private long stopID;
	private String customerName;
	/**
	 * The status is an uninterpreted int here.
	 */
	private int status;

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

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
