/*
 * Serializable bean for one container: its numeric id, primary ID string, an int status code, and
 * the IDs of its route control and stop, each stored as given.
 */
package obvatia.dto.tla;


/**
 * A container looked up by its number, for the TLA app.
 */
public class TLAContainerDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String primaryID;
	/**
	 * Plain int code; no meaning or range for it is enforced here.
	 */
	private int status;
	private long routeControlID;
	private long stopID;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

}
